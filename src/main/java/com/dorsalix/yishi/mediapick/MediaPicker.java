/*
 * Builder that collects a media type and a pick limit, starts PickerActivity for a result, and
 * later unpacks that result list. The three extra keys are shared with PickerActivity, which reads
 * the first two and writes the last.
 */
package com.dorsalix.yishi.mediapick;

import android.app.Activity;
import android.content.Intent;

import com.dorsalix.yishi.mediapick.entity.MediaEntity;

import java.util.List;

/** 选图片（类型 1）或视频（类型 2）：由 PickerActivity 调系统选择器，结果回到调用方的 onActivityResult。 */
public class MediaPicker {
    static final String EXTRA_MAX_PICK_NUM = "max_pick_num";
    static final String EXTRA_MEDIA_TYPE = "media_type";
    static final String EXTRA_RESULT = "select_result";

    private final Activity mActivity;
    /**
     * Stays 0 unless set; PickerActivity asks for multiple selection only when the value is above
     * 1.
     */
    private int mMaxPickNum;
    /**
     * Stays 0 unless set; PickerActivity opens the video picker only for 2 and the image picker
     * for anything else.
     */
    private int mMediaType;

    private MediaPicker(Activity activity) {
        mActivity = activity;
    }

    public static MediaPicker create(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker setMaxPickNum(int maxPickNum) {
        mMaxPickNum = maxPickNum;
        return this;
    }

    public MediaPicker setMediaType(int mediaType) {
        mMediaType = mediaType;
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, PickerActivity.class)
                .putExtra(EXTRA_MAX_PICK_NUM, mMaxPickNum)
                .putExtra(EXTRA_MEDIA_TYPE, mMediaType), requestCode);
    }

    @SuppressWarnings("unchecked")
    public static List<MediaEntity> obtainMediaResults(Intent data) {
        // Returns null if data lacks the extra. On RESULT_OK, PickerActivity always puts a list
        // here, and it is empty when every copy failed.
        return (List<MediaEntity>) data.getSerializableExtra(EXTRA_RESULT);
    }
}
