package com.weldanor.libedittextwithclear;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weldanor.utils.R.styleable;

import java.math.BigDecimal;

/**
 * A text field with a button that clears it. Attributes: enabled, gravity, hint, inputType, text.
 */
public class EditTextWithClear extends LinearLayout
{
    private final LinearLayout viewContent;
    private final EditText etText;
    private final ImageButton ibClear;

    public EditTextWithClear(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.edit_text_with_clear, this);
        viewContent = findViewById(R.id.viewContent);
        etText = findViewById(R.id.etText);
        ibClear = findViewById(R.id.ibClear);
        ibClear.setOnClickListener(v -> etText.setText(""));

        // The attributes come through aapt's R: aapt puts attr first (0x7f01....), so the attr ids
        // in this package's R (0x7f04....) are not the ones the resources get.
        TypedArray a = context.obtainStyledAttributes(attrs, styleable.EditTextWithClear);
        setEnabled(a.getBoolean(styleable.EditTextWithClear_enabled, true));
        if (a.hasValue(styleable.EditTextWithClear_gravity))
            etText.setGravity(a.getInt(styleable.EditTextWithClear_gravity, 0));
        etText.setHint(a.getString(styleable.EditTextWithClear_hint));
        if (a.hasValue(styleable.EditTextWithClear_inputType))
            etText.setInputType(a.getInt(styleable.EditTextWithClear_inputType, InputType.TYPE_CLASS_TEXT));
        etText.setText(a.getString(styleable.EditTextWithClear_text));
        a.recycle();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        etText.setEnabled(enabled);
        ibClear.setEnabled(enabled);
        viewContent.setBackgroundResource(enabled ? R.drawable.rect_text_edit : R.drawable.rect_text_edit_disabled);
    }

    public void setText(CharSequence text)
    {
        etText.setText(text);
    }

    public Editable getText()
    {
        return etText.getText();
    }

    /**
     * Takes only a number not above maxValue: whole when integerOnly, else with one decimal
     * separator. Other input is refused, with limitMessage shown (unless empty) when the value
     * is too big.
     */
    public void setDigitValueLimit(long maxValue, String limitMessage, Context context, boolean integerOnly)
    {
        etText.setInputType(integerOnly ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        String pattern = integerOnly ? "\\d+" : "\\d+([.,]\\d*)?";
        etText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) ->
        {
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            if (result.isEmpty())
                return null;
            if (!result.matches(pattern))
                return "";
            if (new BigDecimal(result.replace(',', '.')).compareTo(BigDecimal.valueOf(maxValue)) > 0)
            {
                if (!limitMessage.isEmpty())
                    Toast.makeText(context, limitMessage, Toast.LENGTH_SHORT).show();
                return "";
            }
            return null;
        }});
    }

    public void setTextEmailType()
    {
        etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
