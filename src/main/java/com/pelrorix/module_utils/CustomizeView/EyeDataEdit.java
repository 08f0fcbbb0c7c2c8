/*
 * Compound input row: it inflates eye_data_edit_itm into itself, takes its label from the
 * txt_eye_data attribute and gives callers the input and display text views. A caller that wants
 * checking calls setMark. On focus loss it then rewrites the typed number, clamps it to
 * MIN_MARK..MAX_MARK with a toast and rounds it to two decimals.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorix.module_utils.R;

public class EyeDataEdit extends RelativeLayout {
    private TextView txt_eye_data;//文字说明
    private EditText edit_eye_data;//数据输入框显示
    private TextView edit_eye_data_show;//数据显示（修改前显示）
    /**
     * Clamp bounds for setMark; -1 in either one makes the listener return before any check.
     */
    private int MIN_MARK = -10000;
    private int MAX_MARK = 10000;


    /**
     * Inflates nothing, so the child fields stay null and the getters return null.
     */
    public EyeDataEdit(Context context) {
        super(context);
    }

    public EyeDataEdit(final Context context, AttributeSet attrs) {
        super(context, attrs);

        //根据itm布局，将所有控件入到自定义的控件里面
        View view = LayoutInflater.from(context).inflate(R.layout.eye_data_edit_itm, this, true);
        txt_eye_data = view.findViewById(R.id.txt_eye_data);
        edit_eye_data = view.findViewById(R.id.edit_eye_data);
        edit_eye_data_show = view.findViewById(R.id.edit_eye_data_show);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EyeDataEdit);
        //通过以上的attrs找到对应的TypedArray
        CharSequence txt = typedArray.getText(R.styleable.EyeDataEdit_txt_eye_data);
        if (txt != null) {
            txt_eye_data.setText(txt);
        }

        //获取完TypedArray要调用recycle方法
        typedArray.recycle();
    }

    public EditText getEdit_eye_data() {
        return edit_eye_data;
    }

    public TextView getEdit_eye_data_show() {
        return edit_eye_data_show;
    }

    public void setMark(final Context mContext) {
        edit_eye_data.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    String s = editText.getText().toString();
                    if (s == null || s.equals("") || MIN_MARK == -1 || MAX_MARK == -1) return;
                    float markVal = 0;
                    try {
                        // A parsed value is written back in float form, so "5" becomes "5.0". If
                        // parsing fails, markVal stays 0, which passes the later checks, so the
                        // text stays as typed.
                        markVal = Float.parseFloat(s.trim());
                        edit_eye_data.setText(String.valueOf(markVal));//把输入的分数反显出来

                    } catch (NumberFormatException e) {
                    }
                    // Example: 12000 shows the toast and sets "10000" in int form, with no ".0".
                    // Since 10000*100 is whole, the rounding step writes nothing.
                    if (markVal > MAX_MARK) {
                        Toast.makeText(mContext, R.string.data_correct, Toast.LENGTH_SHORT).show();
                        edit_eye_data.setText(String.valueOf(MAX_MARK));
                        markVal = MAX_MARK;
                    } else if (markVal < MIN_MARK) {
                        Toast.makeText(mContext, R.string.data_correct, Toast.LENGTH_SHORT).show();
                        edit_eye_data.setText(String.valueOf(MIN_MARK));
                        markVal = MIN_MARK;
                    }
                    //如果四舍五入不相等值的大小不一致了,则显示为四舍五入的值
                    int i = Math.round(markVal * 100);
                    if (i != markVal * 100) { // 四舍五入不相等值的大小不一致
                        markVal = (float) Math.round(markVal * 100) / 100; //进行四舍五入并获取小数位后两位
                        edit_eye_data.setText(String.valueOf(markVal));//把输入的分数反显出来
                    }


                }
            }

        });


    }


}
