/*
 * Lists saved entries held as maps, one row per map, recycling rows through a ListHolder kept in
 * the view tag. Each row shows the "book" and "title" values joined with no separator, and the
 * "create_time" value below.
 */
package com.zalrelia.yunma.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

import java.util.ArrayList;
import java.util.Map;

public class CollectionListViewAdapter extends BaseAdapter{
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Each map is read by the keys "book", "title" and "create_time"; a missing key shows as the
     * text "null", because String.valueOf turns null into "null".
     */
    ArrayList<Map<String, Object>> mData;
    /** 实例化子控件*/
    class ListHolder{
        TextView browse_content_textview;
        TextView browse_time_textview;
    }
    /** ListView 构造函数*/
    public CollectionListViewAdapter(Context context,ArrayList<Map<String, Object>> arrayList){
        mContext=context;
        mData=arrayList;
        mInflater=LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map, so callers must index mData themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        if(convertView==null){
            holder=new ListHolder();
            // With a null root, the layout_* attributes on the row layout's root are ignored and
            // the ListView's default row params apply.
            convertView=mInflater.inflate(R.layout.collection_item, null);
            //初始化子控件
            holder.browse_content_textview=(TextView) convertView.findViewById(R.id.browse_content_textview);
            holder.browse_time_textview=(TextView) convertView.findViewById(R.id.browse_time_textview);
            //放在缓存区
            convertView.setTag(holder);
        }else{
            //如果View已经被缓存过可直接使用
            holder=(ListHolder)convertView.getTag();
        }
        /** 关键步骤存入数据*/
        holder.browse_content_textview.setText(String.valueOf(mData.get(position).get("book")) + String.valueOf(mData.get(position).get("title")));
        // Passed through String.valueOf, so any value type, such as a number, is shown by its
        // toString.
        holder.browse_time_textview.setText(String.valueOf(mData.get(position).get("create_time")));

        return convertView;
    }


}
