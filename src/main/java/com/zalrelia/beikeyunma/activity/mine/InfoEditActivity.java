/*
 * Edits one profile text value: the title and current value come from intent extras, and the
 * current value is shown as the hint so the field starts empty. The title is compared with string
 * resources to choose input rules. Nickname and school entries get nicknameTextWatcher with a
 * 12-character limit, and phone number entries get digit input and an 11-character limit. Finish
 * returns the trimmed text under "content" with RESULT_OK. onBack closes without a result.
 */
package com.zalrelia.beikeyunma.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

/**
 * 信息修改activity
 */
public class InfoEditActivity extends Activity {
	private TextView title_textview;
	private TextView finish_textview;
	private EditText content_edittent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_edit);
		
		//初始化界面元素
		title_textview = (TextView) this.findViewById(R.id.title_textview);
		finish_textview = (TextView) this.findViewById(R.id.finish_textview);
		content_edittent = (EditText) this.findViewById(R.id.content_edittent);
		
		// Appending "" shows the text "null" when no title extra was passed.
		title_textview.setText(getIntent().getStringExtra("title")+"");
		
		content_edittent.setHint(getIntent().getStringExtra("content")+"");
		//输入限制
		if (getResources().getString(R.string.nick_name).equals(getIntent().getStringExtra("title"))){
			content_edittent.addTextChangedListener(nicknameTextWatcher);
		} else if (getResources().getString(R.string.at_school).equals(getIntent().getStringExtra("title"))){
			content_edittent.addTextChangedListener(nicknameTextWatcher);
		} else if (getResources().getString(R.string.phone_number).equals(getIntent().getStringExtra("title"))){
			content_edittent.setInputType(InputType.TYPE_CLASS_NUMBER);   
			content_edittent.addTextChangedListener(phoneTextWatcher);
		}
		content_edittent.setFocusable(true);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		// Toggles the soft keyboard so it opens with the screen.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		finish_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Text typed in the field is trimmed; if nothing was typed, an empty string is
				// returned, not the hint.
				intent.putExtra("content", String.valueOf(content_edittent.getText()).trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	//文本长度限制（12位）
	TextWatcher nicknameTextWatcher = new TextWatcher()  
    {  
        CharSequence tmp;  
        int start;  
        int end;  
  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count)  
        {  
        }  
  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after)  
        {  
            tmp = s;  
        }  
  
        @Override  
        public void afterTextChanged(Editable s)  
        {  
            start = content_edittent.getSelectionStart(); // 光标左边索引  
            end = content_edittent.getSelectionEnd(); // 光标右边索引  
            // tmp holds the sequence passed to beforeTextChanged. If it is over 12, the character
            // before the cursor is deleted: typing a 13th character at the end gives start = end =
            // 13, so delete(12, 13) removes it.
            if (tmp.length() > 12) // 限定文本内容的长度  
            {  
                s.delete(start - 1, end);  
            } 
        }  
  
    };  
    
    TextWatcher phoneTextWatcher = new TextWatcher()  
    {  
        CharSequence tmp;  
        int start;  
        int end;  
  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count)  
        {  
        }  
  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after)  
        {  
            tmp = s;  
        }  
  
        @Override  
        public void afterTextChanged(Editable s)  
        {  
            start = content_edittent.getSelectionStart(); // 光标左边索引  
            end = content_edittent.getSelectionEnd(); // 光标右边索引  
            // Same rule as the nickname watcher with 11 as the limit, for example delete(11, 12)
            // after a 12th digit.
            if (tmp.length() > 11) // 限定文本内容的长度  
            {  
                s.delete(start - 1, end);  
            } 
        }  
  
    };  
    //返回按钮监听
    public void onBack(View v){
    	// Finishes without setResult, so the caller receives RESULT_CANCELED and no content.
    	finish();
    }
}
