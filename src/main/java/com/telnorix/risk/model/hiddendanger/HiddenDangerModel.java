/*
 * Serves both as a hazard record, through its public fields, and as a holder of a list of such
 * records. getDatas parses a JSON array into new instances and rebuilds the holder's mArrayList,
 * and delData removes entries by mHid. Every call that rebuilds clears and refills the same
 * mArrayList instance, so a list returned earlier changes with later calls. The overloads that
 * take a caller list keep that list as the source, with mArrayList refilled from it.
 */
package com.telnorix.risk.model.hiddendanger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HiddenDangerModel {
    /**
     * This is the holder's working list, and every getDatas call returns this same instance. It is
     * owned by the holder, while the records inside it leave their own mArrayList unused.
     */
    private ArrayList<HiddenDangerModel> mArrayList = new ArrayList<HiddenDangerModel>();
    public String mHid;
    public String mTime;
    public String mAreaName;

    public String mClassName;
    public String mProjName;
    public String mContent;
    public String mUserName;

    public String[] mHiddenPhoto;
    public String mGid;
    public String mReason;
    public String mHType;

    //解析隐患列表数据
    public ArrayList<HiddenDangerModel> getDatas(JSONArray jsonArray) {
        // The list is emptied first, so the result holds only records from this array and not
        // those from earlier calls.
        if (mArrayList.size() > 0) {
            mArrayList.clear();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element has its own try, so one bad record (a missing key, or a time
                // shorter than 16 characters) is logged and skipped while the rest are still
                // parsed.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HiddenDangerModel nfMode = new HiddenDangerModel();
                    // Only the first 16 characters of FINDDATETIME are kept. A shorter value
                    // throws and drops the whole record.
                    nfMode.mTime = jsonObject.getString("FINDDATETIME").substring(0, 16);
                    nfMode.mAreaName = jsonObject.getString("AREANAME");
                    nfMode.mProjName = jsonObject.getString("PRONAME");
                    nfMode.mContent = jsonObject.getString("HCONTENT");

                    nfMode.mGid = jsonObject.getString("GID");
                    nfMode.mHid = jsonObject.getString("HID");
                    nfMode.mUserName = jsonObject.getString("USERNAME");
                    nfMode.mReason = jsonObject.getString("REASON");
                    nfMode.mHType = jsonObject.getString("HTYPE");

                    //解析图片数组
                    JSONArray entityArray = jsonObject.getJSONArray("FILES");
                    nfMode.mHiddenPhoto = new String[entityArray.length()];
                    for (int j = 0; j < entityArray.length(); j++) {
                        JSONObject entity = entityArray.getJSONObject(j);
                        // A fixed host prefix is added to each FILEPATH, so mHiddenPhoto holds
                        // full URLs in file order.
                        nfMode.mHiddenPhoto[j] = "http://admin.example" + entity
                                .getString("FILEPATH");
                    }

                    mArrayList.add(nfMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mArrayList;
    }

    /**
     * Unlike the single-argument form, parsed records are appended to the caller's list, and
     * mArrayList is then refilled with the whole list. The result is the caller's earlier records
     * followed by the new ones, which supports paged loading.
     */
    public ArrayList<HiddenDangerModel> getDatas(JSONArray jsonArray, ArrayList<HiddenDangerModel> list) {
        if (mArrayList.size() > 0) {
            mArrayList.clear();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HiddenDangerModel nfMode = new HiddenDangerModel();
                    nfMode.mTime = jsonObject.getString("FINDDATETIME").substring(0, 16);
                    nfMode.mAreaName = jsonObject.getString("AREANAME");
                    nfMode.mProjName = jsonObject.getString("PRONAME");
                    nfMode.mContent = jsonObject.getString("HCONTENT");

                    nfMode.mGid = jsonObject.getString("GID");
                    nfMode.mHid = jsonObject.getString("HID");
                    nfMode.mUserName = jsonObject.getString("USERNAME");
                    nfMode.mReason = jsonObject.getString("REASON");
                    nfMode.mHType = jsonObject.getString("HTYPE");

                    //解析图片数组
                    JSONArray entityArray = jsonObject.getJSONArray("FILES");
                    nfMode.mHiddenPhoto = new String[entityArray.length()];
                    for (int j = 0; j < entityArray.length(); j++) {
                        JSONObject entity = entityArray.getJSONObject(j);
                        nfMode.mHiddenPhoto[j] = "http://admin.example" + entity
                                .getString("FILEPATH");
                    }

                    list.add(nfMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // mArrayList was cleared above, so after this copy it mirrors the caller's list element
        // for element.
        if(list != null){
            for(int i =0;i< list.size();i++){
                mArrayList.add(list.get(i));
            }
        }
        return mArrayList;
    }

    /** 删除数据 */
    public int delData(String id) {
        int ret = 1;
        for (int i = 0; i < mArrayList.size(); i++) {
            HiddenDangerModel nf = mArrayList.get(i);
            if (nf.mHid.equals(id)) {
                mArrayList.remove(nf);
                ret = 0;
                break;
            }
        }
        return ret;
    }

    /**
     * The record is removed from the caller's list. Only after a successful removal is mArrayList
     * rebuilt from what remains, so a miss leaves both lists unchanged.
     */
    public int delData(String id,ArrayList<HiddenDangerModel> list) {
        int ret = 1;
        for (int i = 0; i < list.size(); i++) {
            HiddenDangerModel nf = list.get(i);
            if (nf.mHid.equals(id)) {
                list.remove(nf);
                ret = 0;
                break;
            }
        }

        if(ret == 0&&list != null){
            //用剩余数据重建列表
            if (mArrayList.size() > 0) {
                mArrayList.clear();
            }
            for(int i=0;i<list.size();i++){
                mArrayList.add(list.get(i));
            }
        }
        return ret;
    }


    /**
     * Inserts "_thumb" before the last four characters, on the assumption that they are a dot and
     * a three-letter extension. For example, "a/b.jpg" gives "a/b_thumb.jpg", while "a/b.jpeg"
     * gives "a/b._thumbjpeg". A path shorter than four characters throws.
     */
    public String getThumnail(String filepath) {
        String name = filepath.substring(0, filepath.length() - 4);
        String extension = filepath.substring(filepath.length() - 4);
        name = name + "_thumb";
        return name + extension;
    }
}
