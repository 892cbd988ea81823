package com.mitabex.sili.e_service.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载中对话框：show()显示createDialog()为同一界面最后创建的那个，调用者再对它dismiss()
 */
public class CustomProgress extends Dialog {
    private static Map<Context, CustomProgress> dialogs = new WeakHashMap<Context, CustomProgress>();

    private CustomProgress(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress);
    }

    public static CustomProgress createDialog(Context context) {
        CustomProgress customProgress = new CustomProgress(context);
        dialogs.put(context, customProgress);
        return customProgress;
    }

    public static void show(Context context, CharSequence message, boolean cancelable,
                            OnCancelListener cancelListener) {
        CustomProgress customProgress = dialogs.get(context);
        ((TextView) customProgress.findViewById(R.id.progress_message)).setText(message);
        customProgress.setCancelable(cancelable);
        customProgress.setOnCancelListener(cancelListener);
        customProgress.show();
    }
}
