/*
 * Builds a vertical grid of selectable payment amounts from string tags, with an optional editable
 * entry for a custom amount. setDataArray creates rows of fixed-width buttons. Each button is
 * tagged with its amount string and labelled with that value divided by 100 plus the unit, and
 * wherever the item is "其他" a numeric field takes the button's place. Every button and the custom
 * field report clicks to onClick, which moves the highlight, focuses or clears the custom field,
 * toggles the soft keyboard and passes the tag to the listener. selectedView and otherAmountText
 * are the shared state that getSelectedValue and getSelectedAmount read back, and setUnit has to
 * run before setDataArray because labels are built only once.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

public class PayAmountSelectorGrid extends LinearLayout implements View.OnClickListener{

    /**
     * Receives the tag of the clicked view: the amount string of a button, or "other" for the
     * custom field.
     */
    public interface OnAmountSelectedListener {
        void onAmountSelected(String value);
    }

    /**
     * Suffix appended to each button label; it stays null until setUnit, and string concatenation
     * would then print "null".
     */
    private String unit = null;
    /**
     * The highlighted button or the custom field, or null before any click or preselection; its
     * tag decides how getSelectedAmount reads the value.
     */
    private View selectedView;
    private Context context;
    private EditText otherAmountInput;
    /**
     * Holds the same EditText that createOtherInput also stores in otherAmountInput.
     */
    private EditText otherAmountEdit;
    /**
     * Mirror of the custom field's text, kept current by the TextWatcher so getSelectedAmount can
     * read it without touching the view.
     */
    private String otherAmountText;
    /**
     * Receives code 65291 and the field when the keyboard's Done or Enter action completes a
     * non-empty custom amount.
     */
    private PayCallback editDoneListener;
    private GradientDrawable selectedBackground, normalBackground;
    private OnAmountSelectedListener amountListener;

    public PayAmountSelectorGrid(Context context) {
        super(context);
        this.context = context;
        selectedBackground = createGradientBackground(true);
        normalBackground = createGradientBackground(false);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Makes a rounded rectangle with a 4dp radius and a 1px light-gray border, filled solid orange
     * when selected and with a white to light-gray vertical gradient otherwise.
     */
    private GradientDrawable createGradientBackground(boolean selected) {
        int[] colors;
        if (selected) {
            colors = new int[] { 0xFFFB6A00, 0xFFFB6A00 };
        } else {
            colors = new int[] { 0xFFFFFFFF, 0xFFF6F6F6 };
        }
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(DisplayUtils.dipToPx(context, 4));
        background.setStroke(1, Color.LTGRAY);
        return background;
    }


    /**
     * Amount strings are whole numbers in hundredths. The label uses integer division, so "1000"
     * reads 10 and "150" reads 1 before the unit, while the tag keeps the full string for
     * getSelectedAmount. A non-numeric amount makes parseInt throw NumberFormatException.
     */
    private TextView createAmountButton(String amount) {
        int margin = DisplayUtils.dipToPx(context, 2);
        // A height of 36dp plus 2dp margins above and below fills the 40dp row exactly.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(context, 36));
        lp.bottomMargin = margin;
        lp.rightMargin = margin;
        lp.leftMargin = margin;
        lp.topMargin = margin;
        TextView button = new TextView(context);
        button.setLayoutParams(lp);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context,16));
        button.setText(Integer.parseInt(amount)/100+unit);
        button.setBackgroundDrawable(createStateBackground(false));
        button.setTextColor(0xFF333333);
        button.setTag(amount);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Builds a fresh state list on each call, so every view owns its own drawable. The selected
     * variant is orange with a darker orange when pressed; the unselected one is white with a
     * lighter gray when pressed.
     */
    private Drawable createStateBackground(boolean selected) {
        GradientDrawable  normal, pressed;
        if(selected){
            normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFB6A00, 0xFFFB6A00 });
            pressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFF16A18, 0xFFF16A18 });
        }else{
            normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFFFFFF, 0xFFF6F6F6 });
            pressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFF6F6F6, 0xFFF8F8F8 });
        }

        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(DisplayUtils.dipToPx(context, 4));
        normal.setStroke(1, Color.LTGRAY);

        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadius(DisplayUtils.dipToPx(context, 4));
        pressed.setStroke(1, Color.LTGRAY);

        // StateListDrawable uses the first entry whose states all match, so the order matters.
        // Pressed or focused enabled views show the pressed fill, other enabled views show the
        // normal fill, and the empty last set catches every remaining case, such as a disabled
        // view, with the pressed fill.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, pressed);
        drawable.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_focused }, pressed);
        drawable.addState(new int[] { android.R.attr.state_enabled }, normal);
        drawable.addState(new int[] { android.R.attr.state_focused }, pressed);
        drawable.addState(new int[] {}, pressed);
        return drawable;
    }

    /**
     * Rows wrap their width to the buttons and are fixed at 40dp high.
     */
    private LinearLayout  createRow(){
        LinearLayout row=new LinearLayout(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(context, 40)));
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(Color.TRANSPARENT);
        return row;
    }

    /**
     * Creates the custom-amount field and also stores it in otherAmountInput, which
     * clearOtherInput, showOtherInput and the listeners below all use.
     */
    private EditText createOtherInput() {
        int margin = DisplayUtils.dipToPx(context, 2);
        otherAmountInput=new EditText(context);
        LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(context, 36));
        lp.bottomMargin = margin;
        lp.rightMargin = margin;
        lp.leftMargin = margin;
        lp.topMargin = margin;
        otherAmountInput.setLayoutParams(lp);
        PayResources payResource = PayResources.getInstance(context);
        payResource.applyDrawable(otherAmountInput, -1073741740, -1073741776, -1073741741);
        otherAmountInput.setGravity(Gravity.CENTER);
        otherAmountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context,14));
        otherAmountInput.setSingleLine();
        otherAmountInput.setHint("其他");
        // Digits only, at most five of them, so the largest entry 99999 becomes 9999900 in
        // getSelectedAmount and stays well within int range.
        otherAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        otherAmountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

        // Starts non-focusable so a tap is delivered as a click to onClick instead of opening the
        // keyboard directly; onClick turns focus back on.
        otherAmountInput.setFocusableInTouchMode(false);
        otherAmountInput.setFocusable(false);
        otherAmountInput.setTextColor(0xFF222222);
        // The "other" tag is how onClick and getSelectedAmount tell this field apart from the
        // amount buttons.
        otherAmountInput.setTag("other");
        otherAmountInput.setOnClickListener(this);
        otherAmountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Accepts the Done action or Enter (IME_NULL) only when text is present; an empty
                // field returns false and leaves the event to default handling.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) && !TextUtils.isEmpty(otherAmountInput.getText().toString())) {
                    // A hardware key delivers the action for both key down and key up, so the
                    // listener fires only on key up, or when there is no key event at all.
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        if (editDoneListener != null) {
                            editDoneListener.onCallback(65291, view);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        otherAmountInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Runs on every change, including the reset in clearOtherInput, so otherAmountText
            // becomes empty when the field is cleared.
            public void afterTextChanged(Editable s) {
                otherAmountText = s.toString();
            }
        });

        return otherAmountInput;
    }

    /**
     * Returns the raw tag of the selection, either an amount string or "other", and null when
     * nothing is selected.
     */
    public String getSelectedValue() {
        if (selectedView == null) {
            return null;
        }
        return (String) selectedView.getTag();
    }

    /**
     * Converts the selection into hundredths. A button returns its tag parsed as-is, so "1000"
     * gives 1000, while the custom field multiplies the typed whole number by 100, so "25" gives
     * 2500. Nothing selected or an empty custom field yields 0.
     */
    public int getSelectedAmount(){
        int amount = 0;
        if (selectedView != null) {
            final String amountTag = selectedView.getTag().toString();
            if(amountTag.equals("other")){
                if(!TextUtils.isEmpty(otherAmountText)){
                    amount=Integer.parseInt(otherAmountText) * 100;
                }
            }
            else {
                amount=Integer.parseInt(amountTag);
            }
        }
        return amount;
    }

    /**
     * Resets the custom field after a button is chosen. The text is cleared only when non-empty,
     * focus is disabled again so the next tap reaches onClick, and the keyboard is hidden.
     */
    public void clearOtherInput(){
        if(otherAmountInput!=null){
            if(!otherAmountInput.getText().toString().equals("")){
                otherAmountInput.setText("");
            }
            otherAmountInput.setFocusableInTouchMode(false);
            otherAmountInput.setFocusable(false);
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otherAmountInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks for the keyboard for the custom field; onClick gives the field focus before calling
     * this.
     */
    public void showOtherInput(){
        if(otherAmountInput!=null){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(otherAmountInput, 0);
        }
    }

    /**
     * The clicked item becomes the selection, also when none was preselected. The listener is
     * called on every click.
     */
    public void onClick(View v) {
        // A previous button selection is reset to the unselected look; the custom field keeps the
        // background it got from PayResources and is not repainted.
        if(selectedView!=null && !selectedView.getTag().toString().equals("other")){
            selectedView.setBackgroundDrawable(createStateBackground(false));
            ((TextView)selectedView).setTextColor(0xFF333333);
        }
        if(!v.getTag().toString().equals("other")){
            // Choosing a button highlights it and discards any custom amount, so getSelectedAmount
            // then reads the button's tag.
            selectedView = v;
            selectedView.setBackgroundDrawable(createStateBackground(true));
            ((TextView)selectedView).setTextColor(0xFFFFFFFF);
            clearOtherInput();
        }
        else{
            // For the custom field, focus must be enabled and requested before the keyboard can
            // attach to it.
            selectedView = v;
            v.setFocusableInTouchMode(true);
            v.setFocusable(true);
            v.requestFocus();
            showOtherInput();
        }
        // Fires on every click, including a repeat click on the current selection.
        if (amountListener != null) {
            amountListener.onAmountSelected((String) v.getTag());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height limit and measures with AT_MOST of Integer.MAX_VALUE >> 2,
        // so all rows get their full height. The shift keeps the size inside the 30 bits that
        // MeasureSpec leaves after its two mode bits.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Appends rows below any existing children. Each item gets a fixed 85dp width, and the item
     * equal to selected starts highlighted, so getSelectedAmount works before any click.
     */
    public void setDataArray(String[] amounts, String selected, int columns) {
        // Rounds up with a spare row. 7 items in 3 columns gives 3 rows, and the spare is skipped
        // by the break below. An exact fit needs no spare row, so 6 items in 3 columns give 2.
        int row = amounts.length / columns + 1;
        if(amounts.length % columns == 0){
            row=amounts.length / columns;
        }
        int index = 0;
        int width = DisplayUtils.dipToPx(context, 85);
        for (int i = 0; i < row; i++) {
            // no items left for another row
            if (index >= amounts.length) {
                break;
            }
            LinearLayout rowLayout = createRow();
            for (int j = 0; j < columns; j++) {
                TextView amountView = null;
                // The literal "其他" entry becomes the custom-amount field instead of a button.
                if (amounts[index].equals("其他")) {
                    otherAmountEdit = createOtherInput();
                    otherAmountEdit.getLayoutParams().width = width;
                    rowLayout.addView(otherAmountEdit);
                } else {
                    amountView = createAmountButton(amounts[index]);
                    amountView.getLayoutParams().width = width;
                    rowLayout.addView(amountView);
                }

                // Preselection sets selectedView without calling the listener.
                if (amounts[index].equals(selected)) {
                    selectedView=amountView;
                    selectedView.setBackgroundDrawable(createStateBackground(true));
                    ((TextView)selectedView).setTextColor(0xFFFFFFFF);
                }
                PayLogger.log("PayAmountSelectorGrid","row:"+i+"  col:"+j+"  "+amounts[index]);
                index++;
                // Stops the last row early when the items run out: with 7 items in 3 columns, one
                // item is left for the third row, which is still added below.
                if (index >= amounts.length) {
                    break;
                }
            }
            addView(rowLayout);
        }

    }

    public void setEditViewDoneListener(PayCallback listener) {
        editDoneListener=listener;
    }

    public void setOnAmountSelectedListener(OnAmountSelectedListener listener) {
        amountListener = listener;
    }

    /**
     * Uses three columns, with "1000" preselected when it is among the amounts.
     */
    public void setPayAmountDataArray(String[] amounts) {
        setDataArray(amounts, "1000", 3);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
