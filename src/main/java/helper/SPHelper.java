/*
 * Reads one value of any stored type from the user-info preferences file, falling back to the
 * given int when the key is absent.
 */
package helper;

import android.content.Context;

import constant.Cons;

public class SPHelper {

    //读取保存的值，没有时返回def
    public static Object getBaseMsg(Context context, String key, int def) {
        // getAll returns the stored object as saved, so the caller gets a String, Boolean, Long
        // and so on; def is boxed to an Integer only when nothing is stored.
        Object value = context.getSharedPreferences(Cons.USER_INFO, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? def : value;
    }
}
