// Stand-in for the JPush push SDK (outside code): the callback that setAliasAndTags answers.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
