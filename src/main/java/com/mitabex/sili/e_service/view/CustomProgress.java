/*
 * Loading dialog with a fixed layout, remembered per context. createDialog builds one and records
 * it under its context; show later looks it up there, sets the message, cancelability and cancel
 * listener, and displays it. A second createDialog for the same context replaces the first entry,
 * and show needs a prior createDialog for that context.
 */
package com.mitabex.sili.e_service.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mitabex.sili.e_service.ui.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 加载中对话框：show()显示createDialog()为同一界面最后创建的那个，调用者再对它dismiss()
 */
public class CustomProgress extends Dialog {
    // 值为弱引用：对话框引用着它的界面，强引用会使键永不回收
    private static Map<Context, WeakReference<CustomProgress>> dialogs = new WeakHashMap<Context, WeakReference<CustomProgress>>();

    private CustomProgress(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress);
    }

    public static CustomProgress createDialog(Context context) {
        CustomProgress customProgress = new CustomProgress(context);
        dialogs.put(context, new WeakReference<CustomProgress>(customProgress));
        return customProgress;
    }

    public static void show(Context context, CharSequence message, boolean cancelable,
                            OnCancelListener cancelListener) {
        CustomProgress customProgress = dialogs.get(context).get();
        ((TextView) customProgress.findViewById(R.id.progress_message)).setText(message);
        customProgress.setCancelable(cancelable);
        customProgress.setOnCancelListener(cancelListener);
        customProgress.show();
    }
}
