/*
 * Edits a teacher's profile for a SubmitInterface view. A photo goes through three steps in order:
 * it is scaled and JPEG-encoded into the local cache, uploaded as Base64, and then its server path
 * is linked to the teacher. A name change is a single request. The steps share the fileName field,
 * which startPhotoZoom sets and which modifyPhoto and its reply read again later, so they use the
 * name of the photo zoomed most recently.
 */
package com.telnorix.risk.presenter.personcenter;

import android.graphics.Bitmap;

import com.bravotix.android.common.http.utils.FileUtils;
import com.bravotix.android.common.util.Base64;
import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.utils.AsyncTaskUtils;
import com.telnorix.risk.utils.PhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONArray;

/**
 * Handles teacher profile edits: photo compress, upload and link, plus the name change. Call setId
 * first, because filePath and teacherId come from it.
 */
public class TeacherInfoPresenter {
	private SubmitInterface submitInterface;
	private String filePath;
	private String fileName;
	private String teacherId;

	public TeacherInfoPresenter(SubmitInterface submitInterface) {
		this.submitInterface = submitInterface;
	}


	/**
	 * 裁剪头像，压缩保存文件并上传
	 * 
	 */
	public File startPhotoZoom(Bitmap bitmap) {
		
		File fileNew = null;

		Bitmap bitmapNew = PhotoUtils.photoZoom(bitmap);
		
		ByteArrayOutputStream baos = null;
		byte[] b = null;
		baos = new ByteArrayOutputStream();
		// The scaled bitmap is JPEG-encoded at quality 100 into memory before it is written to
		// disk.
		bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		b = baos.toByteArray();
		
		Date nowdate = new Date(); 
		// The file is named with the current time in milliseconds plus ".jpg", which is also the
		// name used on the server.
		fileName = nowdate.getTime()+".jpg";
		FileUtils.saveFileCache(b, FileUtils.getSavePath("beian/cache"), fileName);
		fileNew = FileUtils.getSaveFile("beian/cache", fileName);


		// upload runs asynchronously, so the file is returned before the server has confirmed
		// anything.
		upload(fileNew);

		return fileNew;
	}

	private void upload(File file) {

		JSONArray jsonArray = makeParams(file);

		AsyncTaskUtils task = new AsyncTaskUtils(submitInterface, 1) {
			
			@Override
			public void getResult(JSONArray jsonArray) {
				// Only a true first element links the photo; any other reply calls uploadFailed.
				if (jsonArray!=null&&jsonArray.optBoolean(0)) {
					// The photo is linked only after the upload succeeded, which keeps the two
					// requests in order.
					modifyPhoto();
				}else{
					submitInterface.uploadFailed();
				}
			}
		};

		task.execute("com.telnorix.common.UploadTopicPicService", jsonArray.toString());
	}

	

	private void modifyPhoto() {

		JSONArray json = new JSONArray();
		json.put(teacherId);
		// The linked path is the server folder plus the file name, for example
		// AUSER/t1/photopath/<fileName> for teacher id "t1".
		json.put(filePath + File.separator + fileName);

		AsyncTaskUtils taskUtils = new AsyncTaskUtils(submitInterface, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				
				// Only a first element equal to 1 counts as success; a null reply or any other
				// value calls uploadFailed.
				if (jsonArray != null && jsonArray.optInt(0)==1) {
					
					// The view gets the local cache path, not the server path that was linked.
					submitInterface.uploadSuccess(FileUtils.getSavePath("beian/cache") + File.separator + fileName);
				}else{
					submitInterface.uploadFailed();
				}
			}
		};

		taskUtils.execute("com.telnorix.teacher.personcenter.ModifyTeacherPhoto", json.toString());
	}

	private JSONArray makeParams(File file) {

		JSONArray array = new JSONArray();
		
		// The upload array is [server folder, file name, Base64 content]. filePath is null until
		// setId has run.
		array.put(filePath);
		array.put(file.getName());
		array.put(tobase64(file));

		return array;

	}
	
	/**
	 * 请求携带的路径（头像需要,其他service需要看接口定义）
	 * 
	 * @param teacherid
	 */
	public void setId(String teacherid) {
		teacherId = teacherid;
		// For example, setId("t1") gives filePath AUSER/t1/photopath, joined with the platform
		// separator.
		filePath = "AUSER" + File.separator + teacherid + File.separator + "photopath";
	}
	
	/**
	 * base64
	 * @param file
	 * @return
	 */
	public String tobase64(File file) {
		String uploadBuffer = "";

		try {
			FileInputStream fis = new FileInputStream(file);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];

			int count = 0;

			// read returns -1 at end of file; a count of 0 writes nothing and the loop keeps
			// going.
			while ((count = fis.read(buffer)) >= 0) {

				baos.write(buffer, 0, count);
			}

			// If reading fails, the catch leaves uploadBuffer as "", so the upload sends an empty
			// content field.
			uploadBuffer = Base64.encode(baos.toByteArray());

			fis.close();

			return uploadBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uploadBuffer;
	}
	
	
	/**
	 * 确定按钮的点击处理
	 * 
	 * @param teacherid
	 * @param teachername
	 */
	public void saveTeacherInfo(String teacherid,String teachername) {

		// Only the name is checked here; the id is sent as given.
		if (StringUtils.isBlank(teachername)
				) {
			submitInterface.illegalParameter();
			return;
		}
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(teacherid);
		jsonArray.put(teachername);
		
		AsyncTaskUtils taskUtils = new AsyncTaskUtils(submitInterface, 1) {

			@Override
			public void getResult(JSONArray jsonArray) {
				if (jsonArray != null){
					// The first element is converted with StringUtils.toInt, and any positive
					// value passes the name that was sent to success.
					if (StringUtils.toInt(jsonArray.optString(0)) > 0)
						submitInterface.success(teachername);
					else
                        submitInterface.failed();	
				} else { // 请求失败
					submitInterface.failed();
				}
			}
		};

		taskUtils.execute("com.telnorix.teacher.personcenter.ModifyTeacherInfoServices", jsonArray.toString());
	}

}
