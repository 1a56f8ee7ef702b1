/*
 * Wraps a title-less dialog, 300dp wide, whose middle area switches between a message, a progress
 * bar with size labels, and a text input. setDialogStyle chooses which area is visible; setMessage
 * and setEditHint only act when their area is visible, and setProgress only acts in progress
 * style, so the style must be set before those calls. Every setter returns this for chaining. By
 * default both buttons dismiss the dialog and then call the optional OnBtnClickListener;
 * setDoneListener and setCancelbtnListener replace that default handler.
 */
package com.rj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rj.rjwidget.R;

public class CustomDialog extends Dialog {
    private final String TAG = "CustomDialog";
    public static final int STYLE_NORMAL = 1;
    public static final int STYLE_PROGRESS = 2;
    public static final int STYLE_EDITABLE = 3;

    private Context context;
    /**
     * 0 matches no style constant, so setProgress does nothing until
     * setDialogStyle(STYLE_PROGRESS) is called.
     */
    private int currentStyle = 0;

    private View dlgBg;//dialog背景

    private TextView txvTitle;
    private ScrollView txvMessageSv;
    private TextView txvMessage;
    private RelativeLayout rlProgress;
    private TextView txvTotalSize;
    private TextView txvCurrentSize;
    private TextView txvPercent;
    private ProgressBar pgb;
    private EditText edtInput;

    private Button btnDone;
    private Button btnCancel;

    private OnBtnClickListener listener;

    public CustomDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除titlebar
        dlgBg = inflater.inflate(R.layout.customdialog, null);
        txvTitle = (TextView) dlgBg.findViewById(R.id.cd_title);
        txvMessageSv = (ScrollView) dlgBg.findViewById(R.id.cd_message_sv);
        txvMessage = (TextView) dlgBg.findViewById(R.id.cd_message);
        rlProgress = (RelativeLayout) dlgBg.findViewById(R.id.cd_progress);
        txvCurrentSize = (TextView) dlgBg.findViewById(R.id.cd_currentsizetext);
        txvTotalSize = (TextView) dlgBg.findViewById(R.id.cd_totalsizetext);
        txvPercent = (TextView) dlgBg.findViewById(R.id.cd_percenttext);
        pgb = (ProgressBar) dlgBg.findViewById(R.id.cd_progressbar);
        edtInput = (EditText) dlgBg.findViewById(R.id.cd_input);
        btnDone = (Button) dlgBg.findViewById(R.id.cd_btndone);
        btnCancel = (Button) dlgBg.findViewById(R.id.cd_btncancel);

        setContentView(dlgBg);
        Window dlgWindow = getWindow();
        WindowManager.LayoutParams wlp = dlgWindow.getAttributes();
        // Width is 300dp converted to pixels; at density 2.0 the dialog is 600px wide.
        wlp.width = (int) (300 * context.getResources().getDisplayMetrics().density);//设置dialog宽度
        dlgWindow.setAttributes(wlp);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees a closed
                // dialog and may show another one.
                dismiss();
                if (listener != null) {
                    listener.onDoneBtnClick();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelBtnClick();
                }
            }
        });
    }

    //设置确定按钮的文字
    public CustomDialog setDoneBtnText(String text) {
        btnDone.setText(text);
        return this;
    }

    //设置取消按钮的文字
    public CustomDialog setCancelBtnText(String text) {
        btnCancel.setText(text);
        return this;
    }

    //设置取消按钮是否可见
    public CustomDialog setCancelBtnVisible(int visibility) {
        btnCancel.setVisibility(visibility);
        return this;
    }

    //切换dialog的样式：一般样式，进度条样式，输入框样式
    public CustomDialog setDialogStyle(int dlgstyle) {
        // The value is stored even when it matches no case; then the visibility of the three areas
        // is left unchanged.
        currentStyle = dlgstyle;
        switch (dlgstyle) {
            case STYLE_NORMAL:
                txvMessageSv.setVisibility(View.VISIBLE);
                rlProgress.setVisibility(View.GONE);
                edtInput.setVisibility(View.GONE);
                break;

            case STYLE_PROGRESS:
                txvMessageSv.setVisibility(View.GONE);
                rlProgress.setVisibility(View.VISIBLE);
                edtInput.setVisibility(View.GONE);
                break;

            case STYLE_EDITABLE:
                txvMessageSv.setVisibility(View.GONE);
                rlProgress.setVisibility(View.GONE);
                edtInput.setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }

    public CustomDialog setIcon(int resId){
        txvTitle.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(resId), null, null, null);
        return this;
    }

    //设置title
    public CustomDialog setTitle(String title) {
        txvTitle.setText(title);
        return this;
    }

    //设置dlg中的提示
    public CustomDialog setMessage(String message) {
        // Text set while the message area is hidden is dropped, not kept for later.
        if (txvMessageSv.getVisibility() == View.VISIBLE) {
            txvMessage.setText(message);
        }
        return this;
    }

    //设置文件总大小
    public CustomDialog setTotal(int totalSize) {
        // Unlike setProgress, this updates the label whatever the current style.
        txvTotalSize.setText("/共" + totalSize);
        return this;
    }

    //设置当前进度
    public CustomDialog setProgress(float currentSize, float totalSize) {
        if (currentStyle == STYLE_PROGRESS) {
            // The bar value is the fraction times 10000; for 512.0 of 2048.0 this is 2500, and the
            // percent text becomes 2500 / 100 = "25%".
            int progress = (int) (currentSize / totalSize * 10000);
            pgb.setProgress(progress);
            txvPercent.setVisibility(View.VISIBLE);
            txvPercent.setText(progress / 100 + "%");
            if (txvCurrentSize.getVisibility() != View.VISIBLE) {
                txvCurrentSize.setVisibility(View.VISIBLE);
                txvTotalSize.setVisibility(View.VISIBLE);
            }
            // Float values are shown as they are, for example "/共2048.0" and "已下载512.0".
            txvTotalSize.setText("/共" + totalSize);
            txvCurrentSize.setText("已下载" + currentSize);
        }

        return this;
    }

    //设置当前进度
    public CustomDialog setProgress(int currentSize, int totalSize) {
        if (currentStyle == STYLE_PROGRESS) {
            // The cast to float stops integer division: 512 / 2048 as ints would be 0. With the
            // cast the result is 2500, shown as "25%".
            int progress = (int) ((float)currentSize / totalSize * 10000);
            pgb.setProgress(progress);
            txvPercent.setVisibility(View.VISIBLE);
            txvPercent.setText(progress / 100 + "%");
            if (txvCurrentSize.getVisibility() != View.VISIBLE) {
                txvCurrentSize.setVisibility(View.VISIBLE);
                txvTotalSize.setVisibility(View.VISIBLE);
            }
            txvTotalSize.setText("/共" + totalSize);
            txvCurrentSize.setText("已下载" + currentSize);
        }

        return this;
    }

    //设置当前进度
    public CustomDialog setProgress(int progress) {
        // progress must already be on the 0 to 10000 scale used by the other overloads; 4500 is
        // shown as "45%".
        if (currentStyle == STYLE_PROGRESS) {
            pgb.setProgress(progress);
            txvPercent.setVisibility(View.VISIBLE);
            txvPercent.setText(progress / 100 + "%");
            // This overload has no sizes, so the size labels are hidden.
            if (txvCurrentSize.getVisibility() != View.GONE) {
                txvCurrentSize.setVisibility(View.GONE);
                txvTotalSize.setVisibility(View.GONE);
            }
        }

        return this;
    }

    //获取输入框中的内容
    public String getInput() {
        return edtInput.getText().toString();
    }

    //设置edt hint
    public CustomDialog setEditHint(CharSequence hint) {
        // As with setMessage, a hint set while the input is hidden is dropped.
        if (edtInput.getVisibility() == View.VISIBLE) {
            edtInput.setHint(hint);
        }
        return this;
    }

    public CustomDialog setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This replaces the default handler, so the Done button no longer dismisses the dialog or
     * calls OnBtnClickListener.onDoneBtnClick.
     */
    public CustomDialog setDoneListener(View.OnClickListener listener){
        btnDone.setOnClickListener(listener);
        return this;
    }

    public CustomDialog setCancelbtnListener(View.OnClickListener listener){
        btnCancel.setOnClickListener(listener);
        return this;
    }

    /**
     * Called only through the default button handlers set in init.
     */
    public interface OnBtnClickListener {
        public void onDoneBtnClick();

        public void onCancelBtnClick();
    }

}
