/*
 * Static helpers for text handling in an Android app: digit and sign filtering, regex validation,
 * width counting where characters matched by PATTERN_KOREAN count as two, money and count
 * formatting, version comparison, and building image spans for emoticons and "<t>…</t>" tags. The
 * class holds no mutable state, only constants and one shared Spannable.Factory. The emoticon
 * renderers all treat any "<"…">" run as an emoticon id and resolve it through EmoticonResource.
 * The TextView-based renderers set the view's text first and then add spans to the view's own text
 * object. getTagSendString reads the same "<t>…</t>" markup and turns it into a JSON item list.
 */
package com.net.two.nine.three.tel.telink.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.utils.view.ExAutoCompleteTextView;
import com.net.two.nine.three.tel.telink.utils.view.emoticon.EmoticonResource;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class StringUtil {
    /**
     * Delimiters that bound an emoticon id; the id passed to EmoticonResource includes both
     * delimiters, for example "<abc>".
     */
    public final static String emoHeader = "<";
    public final static String emoEndHeader = ">";

    /**
     * Mode values accepted by checkParameter; any other int makes checkParameter return false.
     */
    public final static int PATTERN_NUMBER = 100;
    public final static int PATTERN_ENGLISH = 101;
    public final static int PATTERN_KOREAN = 102;
    public final static int PATTERN_EMAIL = 103;
    public final static int PATTERN_SIGN_UP = 104;

    /**
     * Lookup table for convertToChosung, with 19 entries; the index computed there ranges from 0
     * to 18, so every in-range character maps inside the array.
     */
    public static final char[] CHOSUNG = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e};

    /**
     * Shared by the String-only emoticon overloads to wrap the message in a new Spannable the
     * first time an emoticon delimiter is found.
     */
    private final static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Strips leading '0' characters one at a time: "007" gives "7", "000" gives "" because the
     * last lone zero is also removed, and "" stays "". A null argument throws on length().
     */
    public static String zeroLeftTrim(String data) {
        String str = data;

        while (true) {
            if (str.length() <= 0) {
                str = "";
                break;
            }

            if (str.length() == 1 && str.indexOf("0") == 0) {
                str = "";
                break;
            } else if (str.indexOf("0") == 0)
                str = str.substring(1, str.length());
            else
                break;
        }

        return str;
    }

    /**
     * Scans char by char; only chars in 0xAC00..0xD7A3 are replaced, others are appended
     * unchanged. Example: 0xAC00 gives ((0)/28)/21 = 0, so CHOSUNG[0]; 0xAC00 + 588 gives
     * (588/28)/21 = 21/21 = 1, so CHOSUNG[1]; the top value 0xD7A3 gives 11171/28 = 398, 398/21 =
     * 18, the last entry.
     */
    public static final String convertToChosung(String str) {
        String result = "";
        int index = str.length();

        for (int i = 0; i < index; i++) {
            char ichar = str.charAt(i);

            if (ichar >= 0xAC00 && ichar <= 0xD7A3) {
                int chosungIndex = ((ichar - 0xAC00) / 28) / 21;
                result += new String(CHOSUNG[chosungIndex] + "");
            } else {
                result += new String(ichar + "");
            }
        }

        return result;
    }

    /**
     * Concatenates every "\d" match in order, so "a1-2b3" gives "123"; input with no digits gives
     * "".
     */
    public static final String convertToNumber(String input) {
        String digits = "";
        String patternstr = "\\d";

        Pattern pattern = Pattern.compile(patternstr);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            digits += matcher.group(0);
        }

        return digits;
    }

    /**
     * Relies on Long.parseLong throwing NumberFormatException, which also covers null and "". A
     * leading '+' or '-' is accepted, so "-123" counts as a number, while "1.5" and values beyond
     * the long range do not.
     */
    public static boolean isNumber(String str) {
        boolean result = false;

        try {
            Long.parseLong(str);
            result = true;
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * Pattern.matches must match the whole string. Every pattern uses '*', so an empty string
     * passes in every known mode. For PATTERN_EMAIL the local part is alphanumeric runs joined by
     * '_', '-', '.' or '+', and the domain must end in "." followed by 2 to 6 letters.
     */
    public static final boolean checkParameter(int mode, String inputStr) {
        boolean okPattern = false;

        switch (mode) {
            case PATTERN_NUMBER:
                okPattern = Pattern.matches("^[0-9]*$", inputStr);
                break;
            case PATTERN_ENGLISH:
                okPattern = Pattern.matches("^[a-zA-Z]*$", inputStr);
                break;
            case PATTERN_KOREAN:
                okPattern = Pattern.matches("^[ㄱ-ㅎ가-힣ㅏ-ㅣ]*$", inputStr);
                break;
            case PATTERN_EMAIL:
                okPattern = Pattern
                        .matches(
                                "^(([A-Za-z0-9]+_+)|([A-Za-z0-9]+\\-+)|([A-Za-z0-9]+\\.+)|([A-Za-z0-9]+\\++))*[A-Za-z0-9]+@((\\w+\\-+)|(\\w+\\.))*\\w{1,63}\\.[a-zA-Z]{2,6}$",
                                inputStr);
                break;
            case PATTERN_SIGN_UP:
                okPattern = Pattern.matches("^[a-zA-Z0-9]*$", inputStr);
                break;
        }

        return okPattern;
    }

    /**
     * Converts null to "" so callers can concatenate or compare without a null check; any other
     * value is returned as is.
     */
    public static final String setNull(String str) {
        String result = str;

        if (result == null) {
            result = "";
        }

        return result;
    }

    /**
     * Formats with a ',' every three digits, for example 1234567 gives "1,234,567" and -1500 gives
     * "-1,500". The other symbols come from the default locale's DecimalFormatSymbols, but with
     * the pattern "#,##0" only the grouping separator shows.
     */
    public static final String getMoneyFormating(int price) {
        DecimalFormat df = new DecimalFormat("#,##0");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        dfs.setGroupingSeparator(',');
        df.setGroupingSize(3);
        df.setDecimalFormatSymbols(dfs);

        return df.format(price).toString();
    }

    /**
     * Only plain integer strings are formatted: "1234" gives "1,234", while "12.5", "abc" or null
     * fail parseInt and come back unchanged.
     */
    public static final String getMoneyFormating(String price) {
        String result = price;
        int tmp;

        try {
            tmp = Integer.parseInt(price);
            result = getMoneyFormating(tmp);
        } catch (Exception e) {
            result = price;
        }

        return result;
    }

    /**
     * Returns -1 for null, blank, or unparseable input, so a real "-1" cannot be told apart from
     * failure. The trim only decides blankness; " 5" is still passed untrimmed to parseInt, which
     * fails, so the result is -1.
     */
    public static int transStringToInteger(String strData) {
        int result = -1;

        try {
            if (strData != null) {
                if (!"".equals(strData.trim())) {
                    result = Integer.parseInt(strData);
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Uses integer division, so values are truncated, not rounded: 1500 gives "1K", 999999 gives
     * "999K", 2500000 gives "2M", and 999 stays "999". Unparseable input yields "0". Negative
     * numbers are never shortened.
     */
    public static final String getShortenCount(String price) {
        String formatNum = "0";

        try {
            int number = Integer.parseInt(price);
            int shortenValue;

            if (number > 999) {
                if (number > 999999) {
                    shortenValue = number / 1000000;
                    formatNum = String.valueOf(shortenValue) + "M";
                } else {
                    shortenValue = number / 1000;
                    formatNum = String.valueOf(shortenValue) + "K";
                }
            } else {
                formatNum = String.valueOf(number);
            }

        } catch (Exception e) {
        }

        return formatNum;
    }

    /**
     * Sums a width where each char matching PATTERN_KOREAN counts 2 and every other char counts 1.
     * For example "a" plus one such char gives 3. A null argument throws on toCharArray().
     */
    public static int getByteSizeToComplex(String data) {
        int size = 0;
        char[] str = data.toCharArray();

        for (int i = 0; i < str.length; i++) {
            if (checkParameter(PATTERN_KOREAN, Character.toString(str[i]))) {
                size = size + 2;
            } else {
                size++;
            }
        }

        return size;
    }

    /**
     * Reformats only when the symbol is exactly "P". The value is parsed as a float and cast to
     * int, which truncates: "1234.9" gives "1,234". Parse failures return the original string. A
     * null symbol throws.
     */
    public static String changeMoneyForm(String money, String cur_symbol) {
        String strValue = money;

        if (cur_symbol.equals("P")) {
            try {
                float tmp = Float.parseFloat(strValue);
                strValue = getMoneyFormating((int) tmp);
            } catch (Exception e) {
                strValue = money;
            }
        }

        return strValue;
    }

    /**
     * iMonth defaults to 1, so non-numeric input such as "abc" returns "January" rather than the
     * input. Numbers outside 1..12, such as "13", fall to default and return the original string.
     * "03" parses to 3 and gives "March".
     */
    public static String changeEnglishDate(String month) {
        String strMonth = month;
        int iMonth = 1;

        try {
            iMonth = Integer.parseInt(strMonth);
        } catch (Exception e) {
        }
        switch (iMonth) {
            case 1:
                strMonth = "January";
                break;
            case 2:
                strMonth = "February";
                break;
            case 3:
                strMonth = "March";
                break;
            case 4:
                strMonth = "April";
                break;
            case 5:
                strMonth = "May";
                break;
            case 6:
                strMonth = "June";
                break;
            case 7:
                strMonth = "July";
                break;
            case 8:
                strMonth = "August";
                break;
            case 9:
                strMonth = "September";
                break;
            case 10:
                strMonth = "October";
                break;
            case 11:
                strMonth = "November";
                break;
            case 12:
                strMonth = "December";
                break;
            default:
                break;
        }

        return strMonth;
    }

    public static String getSecondToFormatString(int time) {
        // Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
        return String.format("%02d:%02d", time / 60, time % 60);
    }

    // Masks the middle digits of a phone number with '*'
    public static final String getSecretPhoneNumber(String phoneNumber) {
        // Works on the default-charset bytes and masks only all-numeric input (per isNumber). With
        // more than 10 bytes, positions 3 to 6 are masked: "12345678901" gives "123****8901". With
        // exactly 10 bytes, positions 3 to 5 are masked. Shorter or non-numeric input is returned
        // unchanged.
        byte[] temp = phoneNumber.getBytes();

        if (isNumber(phoneNumber) && temp.length > 10) {
            temp[3] = '*';
            temp[4] = '*';
            temp[5] = '*';
            temp[6] = '*';
        } else if (isNumber(phoneNumber) && temp.length == 10) {
            temp[3] = '*';
            temp[4] = '*';
            temp[5] = '*';
        }

        return new String(temp);
    }

    /**
     * Multiplies base by exchange as floats, and a null base counts as "0". With isMoneyFormating
     * and one of the listed currency ids, the product is scaled by 100 and shown with 2 decimals:
     * base "1.5", exchange "2" gives 3.0, then 300.0, then "300.00". Otherwise lDecimal chooses
     * the precision.
     */
    public static String changeMoneyFromCurrency(String base, String exchange, long lDecimal, String currency_id, boolean isMoneyFormating) {
        String strBase = base;
        int iDecimal;
        float fTotal;

        if (strBase == null)
            strBase = "0";

        if (isMoneyFormating && (currency_id.equals("USD") || currency_id.equals("CAD") || currency_id.equals("AUD") ||
                currency_id.equals("NZD") || currency_id.equals("HKD") || currency_id.equals("SGD") ||
                currency_id.equals("BND"))) {
            fTotal = Float.parseFloat(strBase) * Float.parseFloat(exchange);
            fTotal *= 100;
            iDecimal = 2;
        } else {
            fTotal = Float.parseFloat(strBase) * Float.parseFloat(exchange);
            iDecimal = (int) lDecimal;
        }

        String money = fTotal + "";

        // Case 0 rounds to an int and adds ',' grouping; cases 1 to 5 use String.format with the
        // default locale; any other precision leaves money as Float.toString of the total.
        switch (iDecimal) {
            case 0:
                money = getMoneyFormating(Math.round(fTotal));
                break;
            case 1:
                money = String.format("%.1f", fTotal);
                break;
            case 2:
                money = String.format("%.2f", fTotal);
                break;
            case 3:
                money = String.format("%.3f", fTotal);
                break;
            case 4:
                money = String.format("%.4f", fTotal);
                break;
            case 5:
                money = String.format("%.5f", fTotal);
                break;
        }

        return money;
    }

    /**
     * Returns null when strMsg or emoticonResource is null, and also when strMsg contains no "<",
     * because ss is created lazily on the first delimiter.
     */
    public static Spannable getImoticonSpannable(Context context, String strMsg, EmoticonResource emoticonResource) {
        int emoticonTextSize = -1;

        if (strMsg != null && emoticonResource != null) {
            if (emoticonTextSize == -1) {
                // The text-sized emoticon dimension is read from resources on every call.
                emoticonTextSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
            }
            Spannable ss = null;
            int startIndex = 0;
            String spanStr = strMsg;

            while (true) {
                // Each search starts after the previous match, so spans never overlap. The closing
                // ">" is the first one at or after the "<": in "a<b<c>" the id is "<b<c>".
                startIndex = spanStr.indexOf(StringUtil.emoHeader, startIndex);

                if (startIndex == -1) {
                    break;
                }

                if (ss == null) {
                    ss = spannableFactory.newSpannable(strMsg);
                }

                int endIndex = spanStr.indexOf(StringUtil.emoEndHeader, startIndex);

                // An unclosed "<" stops the scan; emoticons already found keep their spans.
                if (endIndex == -1) {
                    break;
                }

                endIndex += StringUtil.emoEndHeader.length();

                String emoId = spanStr.substring(startIndex, endIndex);
                Bitmap bm = null;
                // When the whole message is a single emoticon, -1 is passed for both sizes instead
                // of the text size.
                if (spanStr.length() == emoId.length()) {
                    bm = emoticonResource.getEmoticonBitmap(emoId, -1, -1);
                } else {
                    bm = emoticonResource.getEmoticonBitmap(emoId, emoticonTextSize, emoticonTextSize);
                }

                // A null bitmap, meaning the id is not known to the resource, leaves that text as
                // plain characters.
                if (bm != null) {
                    ss.setSpan(new ImageSpan(bm), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                startIndex = endIndex;
            }

            return ss;
        }

        return null;
    }

    public static Spannable getImoticonSpannable(Context context, String strMsg, EmoticonResource emoticonResource, int emoticonSize) {
        // Delegates with isMakeLarge set to true, so a message made of a single emoticon takes the
        // -1 size path.
        return getImoticonSpannable(context, strMsg, emoticonResource, emoticonSize, true);
    }

    /**
     * Same scan as the three-argument version, but emoSize -1 selects the dimension resource and
     * isMakeLarge false forces the sized bitmap even for a lone emoticon. Only a null strMsg
     * returns null here.
     */
    public static Spannable getImoticonSpannable(Context context, String strMsg, EmoticonResource emoticonResource, int emoSize, boolean isMakeLarge) {
        int emoticonTextSize = emoSize;

        if (strMsg != null) {
            if (emoticonTextSize == -1) {
                emoticonTextSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
            }
            Spannable ss = null;
            int startIndex = 0;
            String spanStr = strMsg;

            while (true) {
                startIndex = spanStr.indexOf(StringUtil.emoHeader, startIndex);

                if (startIndex == -1) {
                    break;
                }

                if (ss == null) {
                    ss = spannableFactory.newSpannable(strMsg);
                }

                int endIndex = spanStr.indexOf(StringUtil.emoEndHeader, startIndex);

                if (endIndex == -1) {
                    break;
                }

                endIndex += StringUtil.emoEndHeader.length();

                String emoId = spanStr.substring(startIndex, endIndex);
                Bitmap bm = null;
                if (spanStr.length() == emoId.length() && isMakeLarge) {
                    bm = emoticonResource.getEmoticonBitmap(emoId, -1, -1);
                } else {
                    bm = emoticonResource.getEmoticonBitmap(emoId, emoticonTextSize, emoticonTextSize);
                }

                if (bm != null) {
                    ss.setSpan(new ImageSpan(bm), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                startIndex = endIndex;
            }

            return ss;
        }

        return null;
    }

    /**
     * Sets strMsg on the view first and then adds spans to the view's own text, which is cast to
     * Spannable, so the spans show up directly in textView. When strMsg or emoticonResource is
     * null, the text is still set and null is returned.
     */
    public static Spannable getImoticonSpannable(Context context, TextView textView, String strMsg, EmoticonResource emoticonResource, OnTagClickListener onTagClick, int emoSize, boolean isMakeLarge) {
        int emoticonTextSize = emoSize;

        textView.setText(strMsg);

        if (strMsg != null && emoticonResource != null) {
            if (emoticonTextSize == -1) {
                emoticonTextSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
            }
            Spannable ss = null;
            int startIndex = 0;
            String spanStr = strMsg;

            // The "<t>" and "</t>" markers also start with "<", so this loop offers them to the
            // emoticon resource as ids; they are only spanned if a bitmap comes back.
            while (true) {
                startIndex = spanStr.indexOf(StringUtil.emoHeader, startIndex);

                if (startIndex == -1) {
                    break;
                }

                if (ss == null) {
                    ss = (Spannable) textView.getText();
                }

                int endIndex = spanStr.indexOf(StringUtil.emoEndHeader, startIndex);

                if (endIndex == -1) {
                    break;
                }

                endIndex += StringUtil.emoEndHeader.length();

                String emoId = spanStr.substring(startIndex, endIndex);
                Bitmap bm = null;
                if (spanStr.length() == emoId.length() && isMakeLarge) {
                    bm = emoticonResource.getEmoticonBitmap(emoId, -1, -1);
                } else {
                    bm = emoticonResource.getEmoticonBitmap(emoId, emoticonTextSize, emoticonTextSize);
                }

                if (bm != null) {
                    ss.setSpan(new ImageSpan(bm), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                startIndex = endIndex;
            }

            // Second pass renders each "<t>…</t>" tag as an image. Example: in "hi
            // <t>id&x&Name</t>", startIndex is 3 and endIndex is 15. The body spans 6..15, which
            // is why 3 (the length of "<t>") is added. The span covers 3..19, which is why 4 (the
            // length of "</t>") is added.
            if (strMsg.indexOf("<t>") >= 0 && strMsg.indexOf("</t>") >= 0) {
                int iCur = 0;

                while (true) {
                    startIndex = strMsg.indexOf("<t>", iCur);

                    if (startIndex == -1) {
                        break;
                    }

                    if (ss == null) {
                        ss = (Spannable) textView.getText();
                    }

                    int endIndex = strMsg.indexOf("</t>", iCur);

                    if (endIndex == -1) {
                        break;
                    }

                    String temp = strMsg.substring(startIndex + 3, endIndex);
                    if (temp != null && !temp.equals("")) {
                        // The regex alternation matches a single '&', so the body splits on each
                        // ampersand: "id&x&Name" gives three fields, and only the third is
                        // displayed. Bodies with fewer than three fields get no image.
                        String[] split = temp.split("&|&");
                        if (split.length > 2) {
                            LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            TextView tvTag = (TextView) lf.inflate(R.layout.view_blog_reply_tag, null);
                            tvTag.setTextSize(textView.getTextSize());
                            tvTag.setText(split[2]);
                            // Measuring with UNSPECIFIED lets the tag view take its natural size.
                            // Laying it out at that size gives it a width and height, which bitmap
                            // creation and the drawing cache need.
                            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            tvTag.measure(spec, spec);
                            tvTag.layout(0, 0, tvTag.getMeasuredWidth(), tvTag.getMeasuredHeight());

                            // Render the tag view into a bitmap so it can be shown as an image span
                            Bitmap b = Bitmap.createBitmap(tvTag.getWidth(), tvTag.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(b);
                            canvas.translate(-tvTag.getScrollX(), -tvTag.getScrollY());
                            tvTag.draw(canvas);
                            tvTag.setDrawingCacheEnabled(true);
                            Bitmap cacheBmp = tvTag.getDrawingCache();
                            // The drawing cache is copied into a mutable bitmap before
                            // destroyDrawingCache, so the span keeps its pixels after the cache is
                            // released.
                            Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
                            tvTag.destroyDrawingCache();  // destroy drawingCache

                            BitmapDrawable bmpDrawable = new BitmapDrawable(viewBmp);
                            // Bounds must be set on the drawable or the ImageSpan would draw with
                            // an empty size.
                            bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());

                            ss.setSpan(new ImageSpan(bmpDrawable), startIndex, endIndex + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                    // Resumes the search just past "</t>" so the next tag is found.
                    iCur = endIndex + 4;
                }

            }

            return ss;
        }

        return null;
    }

    /**
     * Callback taking a user id string; the TextView overload of getImoticonSpannable accepts one
     * as a parameter.
     */
    public interface OnTagClickListener {
        public abstract void onTag(String userID);
    }

    /**
     * Works like the TextView overload, but the tag body is used as a key into tTagTable and the
     * mapped name is drawn with the edit-text tag layout. The view's getText() is assigned to
     * Spannable directly, so the spans land in the field's own text.
     */
    public static Spannable getImoticonTagSpannable(Context context, ExAutoCompleteTextView textView, String strMsg, EmoticonResource emoticonResource, int emoSize, boolean isMakeLarge, Hashtable<String, String> tTagTable) {
        int emoticonTextSize = emoSize;

        textView.setText(strMsg);

        if (strMsg != null && emoticonResource != null) {
            if (emoticonTextSize == -1) {
                emoticonTextSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
            }
            Spannable ss = null;
            int startIndex = 0;
            String spanStr = strMsg;

            while (true) {
                startIndex = spanStr.indexOf(StringUtil.emoHeader, startIndex);

                if (startIndex == -1) {
                    break;
                }

                if (ss == null) {
                    ss = textView.getText();
                }

                int endIndex = spanStr.indexOf(StringUtil.emoEndHeader, startIndex);

                if (endIndex == -1) {
                    break;
                }

                endIndex += StringUtil.emoEndHeader.length();

                String emoId = spanStr.substring(startIndex, endIndex);
                Bitmap bm = null;
                if (spanStr.length() == emoId.length() && isMakeLarge) {
                    bm = emoticonResource.getEmoticonBitmap(emoId, -1, -1);
                } else {
                    bm = emoticonResource.getEmoticonBitmap(emoId, emoticonTextSize, emoticonTextSize);
                }

                if (bm != null) {
                    ss.setSpan(new ImageSpan(bm), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                startIndex = endIndex;
            }

            if (strMsg.indexOf("<t>") >= 0 && strMsg.indexOf("</t>") >= 0) {
                int iCur = 0;

                while (true) {
                    startIndex = strMsg.indexOf("<t>", iCur);

                    if (startIndex == -1) {
                        break;
                    }

                    if (ss == null) {
                        ss = textView.getText();
                    }

                    int endIndex = strMsg.indexOf("</t>", iCur);

                    if (endIndex == -1) {
                        break;
                    }

                    String temp = strMsg.substring(startIndex + 3, endIndex);
                    if (temp != null && !temp.equals("")) {
                        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        TextView tvTag = (TextView) lf.inflate(R.layout.view_blog_reply_tag_in_edit_text, null);
                        tvTag.setTextSize(textView.getTextSize());

                        String name = tTagTable.get(temp);
                        // A body with no entry in tTagTable ends the whole method at once, so any
                        // later tags in the message are left as raw markup.
                        if (name == null)
                            return ss;
                        tvTag.setText(name);

                        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        tvTag.measure(spec, spec);
                        tvTag.layout(0, 0, tvTag.getMeasuredWidth(), tvTag.getMeasuredHeight());

                        Bitmap b = Bitmap.createBitmap(tvTag.getWidth(), tvTag.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(b);
                        canvas.translate(-tvTag.getScrollX(), -tvTag.getScrollY());
                        tvTag.draw(canvas);
                        tvTag.setDrawingCacheEnabled(true);
                        Bitmap cacheBmp = tvTag.getDrawingCache();
                        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
                        tvTag.destroyDrawingCache();  // destroy drawingCache
                        BitmapDrawable bmpDrawable = new BitmapDrawable(viewBmp);
                        bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());

                        ss.setSpan(new ImageSpan(bmpDrawable), startIndex, endIndex + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    iCur = endIndex + 4;
                }

            }

            return ss;
        }

        return null;
    }

    /**
     * Never uses the large -1 size path. isToast picks the chat-list dimension instead of the
     * text-size dimension; otherwise the scan matches the three-argument overload.
     */
    public static Spannable getImoticonSpannable(Context context, String strMsg, EmoticonResource emoticonResource, boolean isToast) {
        int emoticonTextSize = -1;
        if (strMsg != null && emoticonResource != null) {
            if (emoticonTextSize == -1) {
                if (isToast == false) {
                    emoticonTextSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_txt_size);
                } else {
                    emoticonTextSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_emoticon_chatlist_size);
                }
            }
            Spannable ss = null;
            int startIndex = 0;
            String spanStr = strMsg;

            while (true) {
                startIndex = spanStr.indexOf(StringUtil.emoHeader, startIndex);

                if (startIndex == -1) {
                    break;
                }

                if (ss == null) {
                    ss = spannableFactory.newSpannable(strMsg);
                }

                int endIndex = spanStr.indexOf(StringUtil.emoEndHeader, startIndex);

                if (endIndex == -1) {
                    break;
                }

                endIndex += StringUtil.emoEndHeader.length();

                String emoId = spanStr.substring(startIndex, endIndex);
                Bitmap bm = emoticonResource.getEmoticonBitmap(emoId, emoticonTextSize, emoticonTextSize);

                if (bm != null) {
                    ss.setSpan(new ImageSpan(bm), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                startIndex = endIndex;
            }

            return ss;
        }

        return null;
    }

    // Converts "<t>...</t>" tag markup into the JSON item list sent to the server
    public static String getTagSendString(String strReply) {
        // Input lacking either "<t>" or "</t>" is returned unchanged. Otherwise text between tags
        // becomes type "M" items and tag bodies become type "T" items, numbered from 1 in order.
        // Empty segments are skipped and do not use a number. "hi <t>u1</t> ok" yields three
        // items: M "hi ", T "u1", M " ok".
        if (strReply.indexOf("<t>") >= 0 && strReply.indexOf("</t>") >= 0) {
            int i = 1;
            int iCur = 0;
            ArrayList<String> arrReplys = new ArrayList<String>();
            while (true) {
                int startIndex = strReply.indexOf("<t>", iCur);

                if (startIndex == -1) {
                    break;
                }

                int endIndex = strReply.indexOf("</t>", iCur);

                if (endIndex == -1) {
                    break;
                }

                String temp = strReply.substring(iCur, startIndex);
                if (temp != null && !temp.equals("")) {
                    arrReplys.add(String.format("{\"seq=\":\"%d\",\"type\":\"M\",\"value\":\"%s\"}", i, escapeJsonText(temp)));
                    i++;
                }
                temp = strReply.substring(startIndex + 3, endIndex);
                if (temp != null && !temp.equals("")) {
                    arrReplys.add(String.format("{\"seq=\":\"%d\",\"type\":\"T\",\"value\":\"%s\"}", i, escapeJsonText(temp)));
                    i++;
                }

                iCur = endIndex + 4;
            }

            // Text after the last closing tag becomes a final "M" item when it is not empty.
            String temp = strReply.substring(iCur, strReply.length());

            if (temp != null && !temp.equals("")) {
                arrReplys.add(String.format("{\"seq=\":\"%d\",\"type\":\"M\",\"value\":\"%s\"}", i, escapeJsonText(temp)));
                i++;
            }

            if (arrReplys.equals("")) {
                return strReply;
            }

            // Items are joined with commas, without a trailing one, and wrapped as {"item":[…]}.
            String returnStr = "{\"item\":[";
            for (int j = 0; j < arrReplys.size(); j++) {
                if (j == arrReplys.size() - 1) {
                    returnStr += arrReplys.get(j);
                } else {
                    returnStr += (arrReplys.get(j) + ",");
                }
            }

            strReply = returnStr;
            strReply += "]}";
        }

        return strReply;
    }

    /**
     * Backslashes must be escaped before quotes; in the reverse order the backslash added in front
     * of each quote would itself be doubled. For example, a"b becomes a\"b.
     */
    private static String escapeJsonText(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Only 8-character input is split, as 4/2/2: "19991231" gives "1999/12/31". Other lengths and
     * null come back unchanged, and the characters are not checked to be digits.
     */
    public static String getDivideBirthDay(String birthDay) {
        String strReturnText = birthDay;

        if (birthDay != null && birthDay.length() == 8) {
            strReturnText = birthDay.substring(0, 4) + "/" + birthDay.substring(4, 6) + "/" + birthDay.substring(6, 8);
        }

        return strReturnText;
    }

    // true : New Version / false : No New Version
    public static boolean isNewVersion(String server_version, String app_version) {
        // Compares the first three dot-separated fields numerically, not as text, so "1.10.0"
        // against "1.9.5" returns true. Equal versions, fewer than three fields on either side, or
        // a non-numeric field all give false. Fields past the third are ignored.
        String[] div_server = Stoken(server_version, ".");
        String[] div_app = Stoken(app_version, ".");

        if (div_server.length >= 3 && div_app.length >= 3) {
            try {
                // first
                if (Integer.parseInt(div_server[0]) > Integer.parseInt(div_app[0])) {
                    return true;
                } else if (Integer.parseInt(div_server[0]) < Integer.parseInt(div_app[0])) {
                    return false;
                }

                // second
                if (Integer.parseInt(div_server[1]) > Integer.parseInt(div_app[1])) {
                    return true;
                } else if (Integer.parseInt(div_server[1]) < Integer.parseInt(div_app[1])) {
                    return false;
                }

                // third
                if (Integer.parseInt(div_server[2]) > Integer.parseInt(div_app[2])) {
                    return true;
                } else if (Integer.parseInt(div_server[2]) < Integer.parseInt(div_app[2])) {
                    return false;
                }

            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Each character of key is a separate delimiter and empty tokens are dropped, so "1..2" gives
     * ["1","2"]. The first pass only counts tokens, so the array can be sized before a fresh
     * tokenizer fills it. A null receive makes the constructor throw, and the catch returns null.
     */
    public static String[] Stoken(String receive, String key) {
        try {
            String[] ss;

            StringTokenizer st = new StringTokenizer(receive, key);
            int count = 0;

            while (st.hasMoreElements()) {
                st.nextElement();
                count++;
            }

            ss = new String[count];
            int i = 0;

            st = new StringTokenizer(receive, key);
            while (st.hasMoreElements()) {
                ss[i] = (String) st.nextElement();
                i++;
            }

            return ss;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps only ASCII digits and '+', in order: "+1 (234) 5" gives "+12345". Null gives "".
     */
    public static String getNumberAndPlusOtherTrim(String str) {
        String st;
        String strs = "";

        if (str == null) {
            strs = "";
        } else {
            for (int i = 0; i < str.length(); i++) {
                st = str.substring(i, i + 1);
                if (st.equals("1") || st.equals("2") || st.equals("3") || st.equals("4") || st.equals("5") || st.equals("6") || st.equals("7") || st.equals("8") || st.equals("9") || st.equals("+") || st.equals("0")) {
                    strs += st;
                }
            }
        }

        return strs;
    }

    // 암호화
    public static ArrayList<NameValuePair> getPostParameter(ArrayList<String> key, ArrayList<String> value, boolean isEncode) {
        // Keys and values are paired by index. Mismatched list sizes give an empty list. When
        // isEncode is true, each value goes through incoder.Encrypt with a constant string literal
        // as its second argument. A pair whose call throws is dropped silently and the rest are
        // still added.
        ArrayList<NameValuePair> parameter = new ArrayList<NameValuePair>();
        AES128 incoder = new AES128();

        if (key.size() == value.size()) {
            for (int i = 0; i < key.size(); i++) {
                try {
                    if (isEncode == true) {
                        parameter.add(new BasicNameValuePair(key.get(i), incoder.Encrypt(value.get(i), "AES_KEY_16_BYTES")));
                    } else {
                        parameter.add(new BasicNameValuePair(key.get(i), value.get(i)));
                    }
                } catch (Exception e) {
                }
            }
        }

        return parameter;
    }

    /**
     * Returns the leading part of strMsg that fits in maxLine lines, or "" when the whole text
     * fits, so "" means no cut is needed. Width is counted as in getByteSizeToComplex, and '\n'
     * starts a new line. Example with maxLine 1 and maxChar 3 on "abcdef": the width reaches 3 at
     * 'c', the line count becomes 1, and the loop stops before appending 'c', returning "ab".
     */
    public static String getShortMsg(String strMsg, int maxLine, int maxChar) {
        String returnMsg = "";
        int size = 0;
        boolean isShort = false;
        int lineCnt = 0;
        char[] str = strMsg.toCharArray();

        for (int i = 0; i < str.length; i++) {
            char ch = str[i];
            String s = Character.toString(str[i]);

            if (ch == '\n') {
                lineCnt++;
                size = 0;

            } else if (checkParameter(StringUtil.PATTERN_KOREAN, s)) {
                size = size + 2;
            } else {
                size++;
            }

            if (size >= maxChar) {
                lineCnt++;
                size = 0;
            }

            if (lineCnt >= maxLine) {
                isShort = true;
                break;
            }

            returnMsg = returnMsg + s;
        }

        if (isShort == false) {
            returnMsg = "";
        }

        return returnMsg;
    }

    public static String removeIdeographicSpace(String str) {
        // Trims runs of Unicode separator-category characters (\p{Z}) from both ends only: a
        // leading ideographic space U+3000 and ordinary spaces are removed, inner spaces stay, and
        // tabs and newlines are not in that category, so they remain.
        return str.replaceAll("(^\\p{Z}+|\\p{Z}+$)", "");
    }
}
