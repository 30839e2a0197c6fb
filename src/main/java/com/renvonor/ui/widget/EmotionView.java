/*
 * Shows a two-page swipeable panel of 31 emotion tiles and replaces bracketed tags in text with
 * images. init inflates both pages, stores each tile's index in a tag, fills the static
 * index-to-key map and hands the pages to ContentAdapter. A tile tap looks up the key and drawable
 * through emotionsResKey and emotionsRes and reports them to EmotionViewListener, and the delete
 * buttons report clickDelete. setEditText is static and checkLastIsEmotion uses no view state;
 * setEditText also styles a badge and a sender name before the first colon. setEmotionViewListener
 * must be called before any tap, because both click handlers call the listener without a null
 * check.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.TagHelper;
import com.renvonor.util.UnitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionView extends FrameLayout implements View.OnClickListener {
    private ViewPager viewPager;
    private EmotionViewListener emotionViewListener;
    private Context context;

    /**
     * Tiles in panel order: indexes 0–16 come from the first page and 17–30 from the second. The
     * index is also the key into emotionsResKey, so the length must equal the number of tile ids
     * bound in init.
     */
    private ImageView[] emotions = new ImageView[31];

    /**
     * Pages the emotion panels in the ViewPager.
     */
    public class ContentAdapter extends PagerAdapter {
        /**
         * Holds the two prebuilt pages for the panel's lifetime, so swiping back re-adds the same
         * view instead of inflating a new one; position indexes this list directly.
         */
        private List<View> contentViews;

        /**
         * Adapter Constructor
         *
         * @param contentViews
         */
        public ContentAdapter(List<View> contentViews) {
            this.contentViews = contentViews;
        }

        @Override
        public int getCount() {
            return contentViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough to match a page to its key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the default, which reports every page as unchanged, so the pager does
            // not rebuild pages after a data change.
            return super.getItemPosition(object);
        }

        /**
         * Removes the view that instantiateItem added for this position; the view stays in
         * contentViews and is reused.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(contentViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(contentViews.get(position));
            return contentViews.get(position);
        }

        @Override
        public Parcelable saveState() {
            // The adapter keeps no state of its own to save; its pages are always rebuilt by init.
            return null;
        }
    }

    public EmotionView(Context context) {
        super(context);
        init(context);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is inflated without a parent, so its own root layout params are dropped;
        // these explicit params make it fill the width and wrap its height.
        addView(LayoutInflater.from(context).inflate(R.layout.common_emotion_layout, null),
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // emotion_vp can only be found after the inflated layout is attached, because findViewById
        // searches this view's children.
        viewPager = (ViewPager) findViewById(R.id.emotion_vp);

        // Both pages are inflated without a parent; ContentAdapter attaches them to the pager when
        // they are first shown.
        View emotionContent1 = LayoutInflater.from(context).inflate(R.layout.common_emotion_1, null);
        View emotionContent2 = LayoutInflater.from(context).inflate(R.layout.common_emotion_2, null);

        emotions[0] = (ImageView) emotionContent1.findViewById(R.id.emotion_1);
        emotions[1] = (ImageView) emotionContent1.findViewById(R.id.emotion_2);
        emotions[2] = (ImageView) emotionContent1.findViewById(R.id.emotion_3);
        emotions[3] = (ImageView) emotionContent1.findViewById(R.id.emotion_4);
        emotions[4] = (ImageView) emotionContent1.findViewById(R.id.emotion_5);
        emotions[5] = (ImageView) emotionContent1.findViewById(R.id.emotion_6);
        emotions[6] = (ImageView) emotionContent1.findViewById(R.id.emotion_7);
        emotions[7] = (ImageView) emotionContent1.findViewById(R.id.emotion_8);
        emotions[8] = (ImageView) emotionContent1.findViewById(R.id.emotion_9);
        emotions[9] = (ImageView) emotionContent1.findViewById(R.id.emotion_10);
        emotions[10] = (ImageView) emotionContent1.findViewById(R.id.emotion_11);
        emotions[11] = (ImageView) emotionContent1.findViewById(R.id.emotion_12);
        emotions[12] = (ImageView) emotionContent1.findViewById(R.id.emotion_13);
        emotions[13] = (ImageView) emotionContent1.findViewById(R.id.emotion_14);
        emotions[14] = (ImageView) emotionContent1.findViewById(R.id.emotion_15);
        emotions[15] = (ImageView) emotionContent1.findViewById(R.id.emotion_16);
        emotions[16] = (ImageView) emotionContent1.findViewById(R.id.emotion_17);

        emotions[17] = (ImageView) emotionContent2.findViewById(R.id.emotion_18);
        emotions[18] = (ImageView) emotionContent2.findViewById(R.id.emotion_19);
        emotions[19] = (ImageView) emotionContent2.findViewById(R.id.emotion_20);
        emotions[20] = (ImageView) emotionContent2.findViewById(R.id.emotion_21);
        emotions[21] = (ImageView) emotionContent2.findViewById(R.id.emotion_22);
        emotions[22] = (ImageView) emotionContent2.findViewById(R.id.emotion_23);
        emotions[23] = (ImageView) emotionContent2.findViewById(R.id.emotion_24);
        emotions[24] = (ImageView) emotionContent2.findViewById(R.id.emotion_25);
        emotions[25] = (ImageView) emotionContent2.findViewById(R.id.emotion_26);
        emotions[26] = (ImageView) emotionContent2.findViewById(R.id.emotion_27);
        emotions[27] = (ImageView) emotionContent2.findViewById(R.id.emotion_28);
        emotions[28] = (ImageView) emotionContent2.findViewById(R.id.emotion_29);
        emotions[29] = (ImageView) emotionContent2.findViewById(R.id.emotion_30);
        emotions[30] = (ImageView) emotionContent2.findViewById(R.id.emotion_31);

        // Runs on every construction and writes the same 31 entries into the shared static map, so
        // the map's content does not change across instances. Each index matches the tile at the
        // same position in emotions.
        emotionsResKey.put(0, "[PD_SMILE]");
        emotionsResKey.put(1, "[PD_SAD]");
        emotionsResKey.put(2, "[PD_ANGRY]");
        emotionsResKey.put(3, "[FIL]");
        emotionsResKey.put(4, "[TRICK]");
        emotionsResKey.put(5, "[REVEL]");
        emotionsResKey.put(6, "[EXCITED]");
        emotionsResKey.put(7, "[LAUGH]");
        emotionsResKey.put(8, "[INDECENT]");
        emotionsResKey.put(9, "[BADLUCK]");
        emotionsResKey.put(10, "[DROP]");
        emotionsResKey.put(11, "[GRIEF]");
        emotionsResKey.put(12, "[GRIMACE]");
        emotionsResKey.put(13, "[LAUGHING]");
        emotionsResKey.put(14, "[LOVELY]");
        emotionsResKey.put(15, "[RAGE]");
        emotionsResKey.put(16, "[SCARE]");
        emotionsResKey.put(17, "[SLEEP]");
        emotionsResKey.put(18, "[BYE]");
        emotionsResKey.put(19, "[MOVING]");
        emotionsResKey.put(20, "[DIZZY]");
        emotionsResKey.put(21, "[AWESOME]");
        emotionsResKey.put(22, "[JIONG]");
        emotionsResKey.put(23, "[SNICKER]");
        emotionsResKey.put(24, "[DOUBT]");
        emotionsResKey.put(25, "[GUISE]");
        emotionsResKey.put(26, "[SORRY]");
        emotionsResKey.put(27, "[NOSEBLEED]");
        emotionsResKey.put(28, "[GOOD]");
        emotionsResKey.put(29, "[BYE]");
        emotionsResKey.put(30, "[KISS]");


        // The tag with key 10 stores the tile's index, and onClick reads it back with the same
        // key. Every tile id must exist in its page layout, or this loop fails on a null tile.
        for (int i = 0; i < emotions.length; i++) {
            TagHelper.setTag(emotions[i], 10, i);
            emotions[i].setOnClickListener(this);
        }

        // delete button
        emotionContent1.findViewById(R.id.emotion_delete_1).setOnClickListener(deleteListener);
        // Both pages' delete buttons share deleteListener, which forwards to clickDelete.
        emotionContent2.findViewById(R.id.emotion_delete_2).setOnClickListener(deleteListener);

        List<View> contentViews = new ArrayList<>();
        contentViews.add(emotionContent1);
        contentViews.add(emotionContent2);


        viewPager.setAdapter(new ContentAdapter(contentViews));
        // Opens on the first page, which holds tiles 0–16.
        viewPager.setCurrentItem(0);
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when init attaches it, even though it is declared further down.
     */
    private OnClickListener deleteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            emotionViewListener.clickDelete();
        }
    };

    @Override
    public void onClick(View view) {
        // 将够成字符串的数组编号传过去
        int emotionId = (int) TagHelper.getTag(view, 10);
        // emotionId here is the tile index from the tag, not a resource id. For example, tile 2
        // gives the key "[PD_ANGRY]", and clickItem receives 2, R.mipmap.pd_angry and
        // "[PD_ANGRY]". Every key in emotionsResKey is present in emotionsRes, so unboxing the
        // resource id never meets null.
        String key = emotionsResKey.get(emotionId);
        emotionViewListener.clickItem(emotionId, emotionsRes.get(key), key);
    }

    /**
     * Maps a tag to the drawable that replaces it. It is shared by every instance and filled by
     * the static block at class load, before any constructor runs. Besides the tile keys it holds
     * "[UP]", which no tile produces but setEditText still renders.
     */
    private static Map<String, Integer> emotionsRes = new HashMap<>();

    /**
     * Maps a tile index to its tag; init writes it and onClick reads it.
     */
    private static Map<Integer, String> emotionsResKey = new HashMap<>();

    static {
        // A key must keep the bracketed form of two to nine uppercase letters, digits or
        // underscores that setEditText searches for, or it is never rendered.
        emotionsRes.put("[PD_SMILE]", R.mipmap.pd_smile);
        emotionsRes.put("[PD_SAD]", R.mipmap.pd_sad);
        emotionsRes.put("[PD_ANGRY]", R.mipmap.pd_angry);

        // apk
        emotionsRes.put("[GOOD]", R.mipmap.apk_emotion_1);
        emotionsRes.put("[BYE]", R.mipmap.apk_emotion_2);
        emotionsRes.put("[KISS]", R.mipmap.apk_emotion_3);
        emotionsRes.put("[FIL]", R.mipmap.apk_emotion_4);
        emotionsRes.put("[TRICK]", R.mipmap.apk_emotion_5);
        emotionsRes.put("[REVEL]", R.mipmap.apk_emotion_6);
        emotionsRes.put("[EXCITED]", R.mipmap.apk_emotion_7);
        emotionsRes.put("[LAUGH]", R.mipmap.apk_emotion_8);
        emotionsRes.put("[INDECENT]", R.mipmap.apk_emotion_9);
        emotionsRes.put("[BADLUCK]", R.mipmap.apk_emotion_10);
        emotionsRes.put("[DROP]", R.mipmap.apk_emotion_11);
        emotionsRes.put("[GRIEF]", R.mipmap.apk_emotion_12);
        emotionsRes.put("[GRIMACE]", R.mipmap.apk_emotion_13);
        emotionsRes.put("[LAUGHING]", R.mipmap.apk_emotion_14);
        emotionsRes.put("[LOVELY]", R.mipmap.apk_emotion_15);
        emotionsRes.put("[RAGE]", R.mipmap.apk_emotion_16);
        emotionsRes.put("[SCARE]", R.mipmap.apk_emotion_17);
        emotionsRes.put("[SLEEP]", R.mipmap.apk_emotion_18);
        emotionsRes.put("[BYE]", R.mipmap.apk_emotion_19);
        emotionsRes.put("[MOVING]", R.mipmap.apk_emotion_20);
        emotionsRes.put("[DIZZY]", R.mipmap.apk_emotion_21);
        emotionsRes.put("[AWESOME]", R.mipmap.apk_emotion_22);
        emotionsRes.put("[JIONG]", R.mipmap.apk_emotion_23);
        emotionsRes.put("[SNICKER]", R.mipmap.apk_emotion_24);
        emotionsRes.put("[DOUBT]", R.mipmap.apk_emotion_25);
        emotionsRes.put("[GUISE]", R.mipmap.apk_emotion_26);
        emotionsRes.put("[SORRY]", R.mipmap.apk_emotion_27);
        emotionsRes.put("[NOSEBLEED]", R.mipmap.apk_emotion_28);


        emotionsRes.put("[UP]", R.mipmap.up);
    }

    /**
     * 分析字符串给TextView 分段显示表情
     *
     * @param context  上下文
     * @param textView 需要显示的地方
     * @param content  需要显示的内容
     */
    public static void setEditText(final Context context, final TextView textView, String content) {
        // The static-tag spans and the sender styling go on this copy, which is shown at the end
        // of the method; level images arrive through a load callback and set the text again.
        SpannableString ss = new SpannableString(content);
        // Any bracketed run of 2–9 uppercase letters, digits or underscores is a candidate, and
        // only runs found in emotionsRes get an image. For "hi [PD_SMILE]" the match covers 3–13
        // and that range is drawn as pd_smile. A level tag such as "[LEVEL_12]" also matches here,
        // but it is not a key, so it is left to the second pass.
        Pattern p1 = Pattern.compile("\\[[A-Z0-9_]{2,9}\\]");
        Matcher m1 = p1.matcher(content);
        while (m1.find()) {
            String source = m1.group();
            Logger.d("source=" + source);
            if (EmotionView.emotionsRes.containsKey(source)) {
                ImageSpan is = new ImageSpan(context, EmotionView.emotionsRes.get(source));
                ss.setSpan(is, m1.start(), m1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Level tags are loaded as images by URL, so their spans are applied in the load callback
        // rather than on ss.
        Pattern p2 = Pattern.compile("\\[LEVEL_\\d+\\]");
        Matcher m2 = p2.matcher(content);
        while (m2.find()) {
            // start and end are captured as final locals so the callback can place the span at
            // this tag's range.
            final int start = m2.start();
            final int end = m2.end();
            String source = m2.group();
            Pattern p3 = Pattern.compile("\\d+");
            Matcher m3 = p3.matcher(source);
            // The digits inside the tag, for example 12 from "[LEVEL_12]", select the image URL
            // through ImageUtil.talentLvl. Integer.valueOf throws on a run of digits too long for
            // an int.
            if (m3.find()) {
                ImageUtil.loadImageByUrl(ImageUtil.talentLvl(context, Integer.valueOf(m3.group())), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.d("loadedImage: " + loadedImage.getWidth() + "*" + loadedImage.getHeight());
                        // Scales the loaded bitmap three times in each dimension before wrapping
                        // it, so a 20×20 load becomes 60×60.
                        Matrix matrix = new Matrix();
                        matrix.setScale(3, 3);
                        ImageSpan is = new ImageSpan(context, Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true));
                        // Adds this image span to the text the view shows at that moment, keeping
                        // its other spans, while it still holds content.
                        CharSequence current = textView.getText();
                        SpannableString ss = new SpannableString(content.equals(current.toString()) ? current : content);
                        ss.setSpan(is, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(ss);
                    }
                });

            }
        }
        // The styling expects this layout before the first colon: a badge in characters 0–6, one
        // separator at 7, then the sender name up to the colon. For "LEVEL_3 Tom:hi", the first
        // part is "LEVEL_3 Tom"; the badge "LEVEL_3" gets the level3 background from pickColor and
        // "Tom" (8–11) gets the name colour. The part before the colon must be at least 8
        // characters long, or the substring or setSpan call throws.
        if (content.contains(":")) {
            String[] senderName = content.split(":");
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.chat_box_user_name)), 8, senderName[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only the first seven characters decide the badge colour. The span also receives the
            // white text colour and the result of sp2px for 13.
            ss.setSpan(new RoundedBackgroundSpan(pickColor(context, senderName[0].substring(0, 7)),
                    ContextCompat.getColor(context, R.color.ty_text_white),
                    UnitUtil.sp2px(context, (float) 13)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ss);
    }


    /**
     * 插入表情后检查是否存在表情
     *
     * @param editText 编辑框
     * @param content  插入表情后输入框中的内容
     */
    public boolean checkLastIsEmotion(EditText editText, String content, Editable edit) {
        Logger.d(content);
        // Tests content as if its closing bracket were already typed, which detects an unfinished
        // tag at the end. For content "hi [GOOD" (length 8), endContent ends with "[GOOD]" (length
        // 6), and edit.delete(3, 8) removes "[GOOD", leaving "hi ".
        String endContent = content + "]";
        boolean flag = false;
        // At most one key can match, because every key starts with '[' and contains no other '['.
        // HashMap iteration order therefore does not change the outcome.
        for (String key : emotionsRes.keySet()) {
            if (endContent.endsWith(key)) {
                flag = true;
                // The offsets are computed from content, so edit must hold exactly that text.
                edit.delete(content.length() - key.length() + 1, content.length());
                break;
            }
        }
        // True only when a trailing tag was found and deleted from edit.
        return flag;
    }

    public EmotionViewListener getEmotionViewListener() {
        return emotionViewListener;
    }

    public void setEmotionViewListener(EmotionViewListener emotionViewListener) {
        this.emotionViewListener = emotionViewListener;
    }

    public interface EmotionViewListener {
        void clickDelete();

        /**
         * position is the tile index, emotionId is the drawable resource id and key is the
         * bracketed tag, as passed by onClick.
         */
        void clickItem(int position, int emotionId, String key);
    }

    /**
     * Tests for the digits 1 through 5 in that order, so the first one present wins, not the
     * number's value. "12" yields level1 because "1" is tested first, and text containing none of
     * 1–5 yields colorPrimary.
     */
    private static int pickColor(Context context, String level) {
        if (level.contains("1")) {
            return ContextCompat.getColor(context, R.color.level1);
        } else if (level.contains("2")) {
            return ContextCompat.getColor(context, R.color.level2);
        } else if (level.contains("3")) {
            return ContextCompat.getColor(context, R.color.level3);
        } else if (level.contains("4")) {
            return ContextCompat.getColor(context, R.color.level4);
        } else if (level.contains("5")) {
            return ContextCompat.getColor(context, R.color.level5);
        }
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }
}
