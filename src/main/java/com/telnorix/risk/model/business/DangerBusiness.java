/*
 * Converts a JSON array of hazard records into DangerBean objects, one per element and in array
 * order. Scalar fields are copied with optString, so absent keys become empty strings. Each
 * record's nested FILE array is flattened into a String array of its FILEPATH values.
 */
package com.telnorix.risk.model.business;

import com.telnorix.risk.model.hiddendanger.DangerBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerBusiness {

    /**
     * json 解析为布局单元类集合
     *
     * @param array 隐患 json 数组
     * @return List<DangerBean> dangers
     */
    public List<DangerBean> parseList(JSONArray array) {
        List<DangerBean> dangers = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            DangerBean content = new DangerBean();

            // Only string reads are used, so numeric or boolean values arrive in their text form
            // and a missing key leaves an empty string rather than failing.
            content.setHid(jsonObject.optString("HID"));
            content.setHcontent(jsonObject.optString("HCONTENT"));
            content.setAreaname(jsonObject.optString("AREANAME"));
            content.setHtypename(jsonObject.optString("HTYPENAME"));
            content.setHtype(jsonObject.optString("HTYPE"));
            content.setProname(jsonObject.optString("PRONAME"));
            content.setSource(jsonObject.optString("SOURCE"));
            content.setTime(jsonObject.optString("TIME"));
            content.setReason(jsonObject.optString("REASON"));
            content.setGid(jsonObject.optString("GID"));

            // When FILE is absent or not an array, optJSONArray returns null and setFilepath is
            // never called, so the bean keeps whatever default it starts with.
            JSONArray fileArray = jsonObject.optJSONArray("FILE");
            if (fileArray != null) {
                // The output array is sized to the FILE array, so index j holds the path of the
                // j-th file entry. Two entries give a two-slot array in the same order.
                String[] filepaths = new String[fileArray.length()];
                for (int j = 0; j < fileArray.length(); j++) {
                    JSONObject entity = fileArray.optJSONObject(j);
                    filepaths[j] = entity.optString("FILEPATH");
                }
                content.setFilepath(filepaths);
            }

            dangers.add(content);

        }
        return dangers;
    }

}
