/*
 * Prepares and sends a new post with pictures for one of four kinds: topic, class circle,
 * rectification or hazard. setId must run first. It stores the target id, user and kind, makes a
 * fresh contentId and builds the server folder path used by both picture uploads and the published
 * path list; for class-circle posts it also loads the topic types. startPhotoZoom shrinks and
 * rotates each picture into a cache file, and upload sends it as Base64. publish goes ahead only
 * once every FileHelper reports upload state 1, and a successful publish may hand the second reply
 * element to an optional AddAqbLisenter.
 */
package com.telnorix.risk.presenter.community;

import android.graphics.Bitmap;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.Base64;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.FileHelper;
import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.model.business.TopicTypeBusiness;
import com.telnorix.risk.presenter.iml.AddAqbLisenter;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class PublishTopicPresenter {
	/**
	 * Post kinds accepted by setId; the value picks the folder prefix and, in publish, the service
	 * to call.
	 */
	public static final int publishTopic = 1;
	public static final int publishClass = 2;
	public static final int publishRectify = 3;
	public static final int publishDanger = 4;
	private PublishTopicInterface publishTopicInterface;
	private String id;
	private int type;
	/**
	 * Random id of the post being built. setId creates it, and it is sent as the first publish
	 * parameter and embedded in filePath.
	 */
	private String contentId;
	/**
	 * Server-side folder for this post's pictures, for example SAFE_TCCONTENT, contentId and
	 * imgpath joined by the platform separator for a topic; it is null until setId runs.
	 */
	private String filePath;
	private String userId;
	private AddAqbLisenter addAqbLisenter;

	public PublishTopicPresenter(PublishTopicInterface publishTopicInterface) {
		super();
		this.publishTopicInterface = publishTopicInterface;
	}

	/**
	 * Returns an upright, scaled JPEG copy of the picture at path, saved under a random UUID name
	 * in the beian/cache save folder. It returns null for a blank path or when writing fails.
	 */
	public File startPhotoZoom(String path) {
		if (!StringUtils.isBlank(path)) {
			String imageName = UUID.randomUUID().toString() + ".jpg";
			Bitmap smallBitmap = CommonUtil.imageZoom(path);
			// 读取图片角度，并返回正确位置的图片
			int degree = CommonUtil.readPictureDegree(path);
			smallBitmap = CommonUtil.rotateBitmap(smallBitmap, degree);
			boolean result = FileUtils.bitmapToFile(smallBitmap, FileUtils.getSaveFile("beian/cache", imageName).getAbsolutePath());
			if (result == true)
				return FileUtils.getSaveFile("beian/cache", imageName);
			else
				return null;
		}
		return null;
	}

	/**
	 * Sends one picture and reports success or failure with the file's name. Success needs a
	 * non-null reply whose first element reads as true.
	 */
	public void upload(final File file) {
		JSONArray array = makeParams(file);
		new AsyncTaskUtils(publishTopicInterface, 2) {
			@Override
			public void getResult(JSONArray json) {
				if (json != null && json.optBoolean(0))
					publishTopicInterface.uploadSuccess(file.getName());
				else
					publishTopicInterface.uploadFailed(file.getName());
			}
		}.execute("com.telnorix.common.UploadTopicPicService", array.toString());
	}

	/**
	 * Builds [filePath, file name, Base64 content]; publish later rebuilds each picture path from
	 * filePath and the same file name.
	 */
	private JSONArray makeParams(File file) {
		JSONArray array = new JSONArray();
		array.put(filePath);
		array.put(file.getName());
		array.put(tobase64(file));
		return array;
	}

	public void setId(String id, String userId, int type) {
		this.id = id;
		this.type = type;
		this.userId = userId;
		// A new contentId is made on every call, so pictures uploaded before a later setId sit in
		// a different folder from the one the post will list; setId therefore has to run once,
		// before any upload.
		contentId = UUID.randomUUID().toString();
		// Any type other than the four constants leaves filePath as it was.
		switch (type) {
		case publishTopic:
			filePath = "SAFE_TCCONTENT" + File.separator + contentId + File.separator + "imgpath";
			break;
		case publishClass:
			filePath = "SAFE_CIRCLECONTENT" + File.separator + contentId + File.separator + "imgpath";
			 // Only class-circle posts fetch the topic type list, which arrives through initList.
			 getList(userId);
			break;
		case publishRectify:
			filePath = "SAFE_RECTRESOURCES" + File.separator + contentId + File.separator + "rpath";
			break;
		case publishDanger:
			filePath = "SAFE_HDANGERRESOURCES" + File.separator + contentId + File.separator + "rpath";
		}
	}

	/**
	 * Reads the whole file into memory and returns it Base64-encoded. On any exception it logs the
	 * error and returns the empty string, and upload still sends that string.
	 */
	public String tobase64(File file) {
		String uploadBuffer = "";
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = fis.read(buffer)) >= 0)
				baos.write(buffer, 0, count);
			uploadBuffer = Base64.encode(baos.toByteArray()); // 进行Base64编码
			fis.close();
			return uploadBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uploadBuffer;
	}

	public void publish(String content, List<FileHelper> fileList, String topicName) {
		// Goes ahead when the text is non-blank or at least one picture is attached, and calls
		// pubContentNull when there is neither. fileList must not be null, since its size is read
		// in either case.
		if (!StringUtils.isBlank(content) || fileList.size() != 0) {
			// Any picture whose upload state is not 1 stops publishing with waitImageUpload, so no
			// request is sent until every picture reports state 1.
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).getUploadState() != 1) {
					publishTopicInterface.waitImageUpload();
					return;
				}
			}
			JSONArray array = makePubParams(content, fileList, topicName);
			String service = "";
			if (type == publishClass) {
				service = "com.telnorix.parent.classcircle.AddClassCircleContent";
			} else if (type == publishTopic) {
				service = "com.telnorix.parent.topic.AddTopicContentService";
			}else if (type == publishDanger){
				service = "com.telnorix.common.hdanger.AddhDangerService";
			}
			new AsyncTaskUtils(publishTopicInterface, 1) {
				@Override
				public void getResult(JSONArray json) {
					// Success needs the first reply element to parse as a number above zero, and
					// the second element is then passed to the listener as an int. For example, a
					// reply of ["1","5"] calls publishSuccess and then aqb(5).
					if (json != null && StringUtils.toInt(json.optString(0)) > 0) {
						publishTopicInterface.publishSuccess();
						if(addAqbLisenter !=null ){
							addAqbLisenter.aqb(StringUtils.toInt(json.optString(1)));
						}
					} else {
						publishTopicInterface.publishFailed();
					}
				}
			}.execute(service, array.toString());
		}else{
			publishTopicInterface.pubContentNull();
		}
	}

	/**
	 * Builds [contentId, id, userId, content, path list] and appends topicName only when it is not
	 * blank. The path list joins filePath plus each picture name with commas: two pictures a.jpg
	 * and b.jpg give filePath/a.jpg,filePath/b.jpg, and no pictures give an empty string.
	 */
	private JSONArray makePubParams(String content, List<FileHelper> fileList, String topicName) {
		JSONArray array = new JSONArray();
		array.put(contentId);
		array.put(id);
		array.put(userId);
		array.put(content);
		String path = "";
		for (int i = 0; i < fileList.size(); i++) {
			path += filePath + File.separator + fileList.get(i).getFile().getName();
			if (i != fileList.size() - 1)
				path += ",";
		}
		array.put(path);
		if (!StringUtils.isBlank(topicName))
			array.put(topicName);
		return array;
	}

	/**
	 * Loads the user's topic types for a class-circle post; a null reply is ignored, so initList
	 * is not called.
	 */
	private void getList(String userId) {
		JSONArray json = makeParams(userId);
		new AsyncTaskUtils(publishTopicInterface, 3) {
			@Override
			public void getResult(JSONArray result) {
				if (result != null) {
					TopicTypeBusiness topicTypeBusiness = new TopicTypeBusiness();
					List<TopicType> myTopicList = topicTypeBusiness.parseSyncTopicList(result);
					publishTopicInterface.initList(myTopicList);
				}
			}
		}.execute("com.telnorix.parent.topic.QueryTopicTypeService", json.toString());
	}

	/**
	 * Single-element array holding the user id, with null sent as an empty string.
	 */
	private JSONArray makeParams(String userId) {
		JSONArray array = new JSONArray();
		array.put(StringUtils.nullStrToEmpty(userId));
		return array;
	}

	/**
	 * Optional; when it is unset, a successful publish skips the aqb callback.
	 */
	public void setAddAqbLisenter(AddAqbLisenter addAqbLisenter) {
		this.addAqbLisenter = addAqbLisenter;
	}

}
