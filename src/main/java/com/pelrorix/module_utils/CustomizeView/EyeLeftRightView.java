/*
 * Pair of number inputs with two labels, inflated from eye_left_right_item. No attributes are
 * read, so the labels are set only through setFirstLabel and setSecondLabel. setMark installs one
 * focus-loss listener per input, and both run the same steps on their own field: write back the
 * parsed number, clamp it to MIN_MARK..MAX_MARK with a toast, then round it to two decimals. The
 * views exist only when the (Context, AttributeSet) constructor ran.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorix.module_utils.R;

public class EyeLeftRightView extends RelativeLayout {
    private EditText editLeft;
    private EditText editRight;
    private TextView firstLabel;
    private TextView secondLabel;
    /**
     * Shared bounds for both inputs; -1 in either one makes both listeners return before checking.
     */
    private int MIN_MARK = -10000;
    private int MAX_MARK = 10000;

    public EyeLeftRightView(Context context) {
        // Inflates nothing. The setters, getters and setMark need the fields that the two-argument
        // constructor fills.
        super(context);
    }

    public EyeLeftRightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //根据itm布局，将所有控件入到自定义的控件里面
        View view = LayoutInflater.from(context).inflate(R.layout.eye_left_right_item, this, true);
        editLeft = view.findViewById(R.id.edit_eye_left);
        editRight = view.findViewById(R.id.edit_eye_right);
        firstLabel = view.findViewById(R.id.txt_left_first);
        secondLabel = view.findViewById(R.id.txt_left_second);

    }

    public void setFirstLabel(String text) {
        firstLabel.setText(text);
    }


    public void setSecondLabel(String text) {
        secondLabel.setText(text);
    }

    public EditText getEditLeft() {
        return editLeft;
    }

    public EditText getEditRight() {
        return editRight;
    }


    public void setMark(final Context mContext) {
        // Each field gets its own listener object, and calling setMark again replaces both.
        editLeft.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    String s = editText.getText().toString();
                    // Empty text is left untouched and no toast is shown.
                    if (s == null || s.equals("") || MIN_MARK == -1 || MAX_MARK == -1) return;
                    float markVal = 0;
                    try {
                        // On success the field shows the float form, e.g. "-3" becomes "-3.0".
                        // Unparsable text leaves markVal at 0, which is in range and whole, so
                        // nothing is rewritten.
                        markVal = Float.parseFloat(s.trim());
                        editLeft.setText(String.valueOf(markVal));//把输入的分数反显出来

                    } catch (NumberFormatException e) {
                    }
                    // Out-of-range input is replaced by the bound in int form: -20000 becomes
                    // "-10000".
                    if (markVal > MAX_MARK) {
                        Toast.makeText(mContext, R.string.data_correct, Toast.LENGTH_SHORT).show();
                        editLeft.setText(String.valueOf(MAX_MARK));
                        markVal = MAX_MARK;
                    } else if (markVal < MIN_MARK) {
                        Toast.makeText(mContext, R.string.data_correct, Toast.LENGTH_SHORT).show();
                        editLeft.setText(String.valueOf(MIN_MARK));
                        markVal = MIN_MARK;
                    }
                    //如果四舍五入不相等值的大小不一致了,则显示为四舍五入的值
                    int i = Math.round(markVal * 100);
                    if (i != markVal * 100) { // 四舍五入不相等值的大小不一致
                        markVal = (float) Math.round(markVal * 100) / 100; //进行四舍五入并获取小数位后两位
                        editLeft.setText(String.valueOf(markVal));//把输入的分数反显出来
                    }


                }
            }

        });
        // Right input: the same steps as the left listener, but every write goes to editRight.
        editRight.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    String s = editText.getText().toString();
                    if (s == null || s.equals("") || MIN_MARK == -1 || MAX_MARK == -1) return;
                    float markVal = 0;
                    try {
                        markVal = Float.parseFloat(s.trim());
                        // This write happens before clamping, so an out-of-range value is set
                        // twice and ends as the bound.
                        editRight.setText(String.valueOf(markVal));//把输入的分数反显出来

                    } catch (NumberFormatException e) {
                    }
                    if (markVal > MAX_MARK) {
                        Toast.makeText(mContext, R.string.data_correct, Toast.LENGTH_SHORT).show();
                        editRight.setText(String.valueOf(MAX_MARK));
                        markVal = MAX_MARK;
                    } else if (markVal < MIN_MARK) {
                        Toast.makeText(mContext, R.string.data_correct, Toast.LENGTH_SHORT).show();
                        editRight.setText(String.valueOf(MIN_MARK));
                        markVal = MIN_MARK;
                    }
                    //如果四舍五入不相等值的大小不一致了,则显示为四舍五入的值
                    int i = Math.round(markVal * 100);
                    if (i != markVal * 100) { // 四舍五入不相等值的大小不一致
                        markVal = (float) Math.round(markVal * 100) / 100; //进行四舍五入并获取小数位后两位
                        editRight.setText(String.valueOf(markVal));//把输入的分数反显出来
                    }


                }
            }

        });

    }

}
