/*
 * Persists the logged-in user's profile and a few app flags as strings in one private
 * SharedPreferences file opened in the constructor, with one getter/setter pair per key.
 * getStringUserinfo packs nineteen profile fields into a ";"-joined string with a trailing "end"
 * token, and saveUserInfo unpacks that same order back into the store in one commit. The
 * last-photo, update-notice and recommend keys live in the same file but are outside that string
 * form. removeUserInfo wipes every key in the file, then hands a cache path to DataCleanManager.
 */
package com.telnorix.risk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.bravotix.android.common.util.DataCleanManager;
import com.bravotix.android.common.util.SystemUtils;

/**
 * Every getter returns "" when its key has never been written, and every setter commits one key on
 * its own, so callers cannot tell an unset field from one set to "".
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class UserInfo {
	
	/**
	 * Keys in the preferences file; renaming any of these strings leaves values already saved on a
	 * device under the old key, and the getter then returns "".
	 */
	private String LOGIN_SHARED = "loginshared";
	private String LOGIN_PKEY = "pkey";
	private String LOGIN_USERNAME = "username";
	private String LOGIN_USERID = "userid";
	private String LOGIN_ORGID = "orgid";
	private String LOGIN_ORGNAME = "orgname";
	private String LOGIN_EMAIL = "email";
	private String LOGIN_ADMINID = "adminid";	
	private String LOGIN_STAFFNO = "staffno";
	private String LOGIN_SEX = "sex";
	private String LOGIN_COURSE = "course";
	private String LOGIN_PHOTOPATH = "photopath";
	private String LOGIN_USERCLASS = "userclass";
	private String LOGIN_POSTID = "postid";
	private String LOGIN_POSTNAME = "postname";
	private String LOGIN_CLASSID = "classid";
	private String LOGIN_PASSWORD = "password";
	private String LOGIN_SERVERADDRESS = "serverAddress";
	private String LOGIN_WELCOMEWORD = "welcomeWord";
	private String LOGIN_CLASSNAME = "classname";
	/**
	 * These three keys are not part of getStringUserinfo or saveUserInfo, so a round trip through
	 * the string form leaves them untouched.
	 */
	private final String LOGIN_LASTPHOTO = "lastphoto";
	private final String LOGIN_UPDATENOTICE = "updatenotice";
	private final String RECOMMEND = "recommend";
	
	/**
	 * Kept so later calls can reopen the same preferences file and pass it to the cache cleanup
	 * and version lookup.
	 */
	private Context context;
	/**
	 * Reassigned by several methods below to the same "loginshared" file, so it always points at
	 * one store.
	 */
	private SharedPreferences preferences;

	public UserInfo(Context context) {
		super();
		// MODE_PRIVATE limits the file to this app; every method below reads and writes this one
		// file name.
		this.preferences = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
		this.context = context;
	}
 
	
	public String getPkey() {
		return this.preferences.getString(LOGIN_PKEY, "");
	}

	public void setPkey(String pkey) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_PKEY, pkey);
		// commit writes synchronously before returning; its boolean result is ignored, so a failed
		// write goes unnoticed here.
		editor.commit();
	}

	public String getUsername() {
		return this.preferences.getString(LOGIN_USERNAME, "");
	}

	public void setUsername(String username) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_USERNAME, username);
		editor.commit();
	}

	public String getUserid() {
		return this.preferences.getString(LOGIN_USERID, "");
	}

	public void setUserid(String userid) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_USERID, userid);
		editor.commit();
	}

	public String getOrgid() {
		return this.preferences.getString(LOGIN_ORGID, "");
	}

	public void setOrgid(String orgid) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_ORGID, orgid);
		editor.commit();
	}

	public String getOrgname() {
		return this.preferences.getString(LOGIN_ORGNAME, "");
	}

	public void setOrgname(String orgname) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_ORGNAME, orgname);
		editor.commit();
	}

	public String getEmail() {
		return this.preferences.getString(LOGIN_EMAIL, "");
	}

	public void setEmail(String email) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_EMAIL, email);
		editor.commit();
	}

	public String getAdminid() {
		return this.preferences.getString(LOGIN_ADMINID, "");
	}

	public void setAdminid(String adminid) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_ADMINID, adminid);
		editor.commit();
	}

	public String getStaffno() {
		return this.preferences.getString(LOGIN_STAFFNO, "");
	}

	public void setStaffno(String staffno) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_STAFFNO, staffno);
		editor.commit();
	}

	public String getSex() {
		return this.preferences.getString(LOGIN_SEX, "");
	}

	public void setSex(String sex) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_SEX, sex);
		editor.commit();
	}

	public String getCourse() {
		return this.preferences.getString(LOGIN_COURSE, "");
	}

	public void setCourse(String course) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_COURSE, course);
		editor.commit();
	}

	public String getPhotopath() {
		return this.preferences.getString(LOGIN_PHOTOPATH, "");
	}

	public void setPhotopath(String photopath) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_PHOTOPATH, photopath);
		editor.commit();
	}

	public String getUserclass() {
		return this.preferences.getString(LOGIN_USERCLASS, "");
	}

	public void setUserclass(String userclass) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_USERCLASS, userclass);
		editor.commit();
	}

	public String getPostid() {
		return this.preferences.getString(LOGIN_POSTID, "");
	}

	public void setPostid(String postid) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_POSTID, postid);
		editor.commit();
	}

	public String getPostname() {
		return this.preferences.getString(LOGIN_POSTNAME, "");
	}

	public void setPostname(String postname) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_POSTNAME, postname);
		editor.commit();
	}

	public String getClassid() {
		return this.preferences.getString(LOGIN_CLASSID, "");
	}

	public void setClassid(String classid) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_CLASSID, classid);
		editor.commit();
	}

	public String getPassword() {
		return this.preferences.getString(LOGIN_PASSWORD, "");
	}

	public void setPassword(String password) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_PASSWORD, password);
		editor.commit();
	}

	public String getServeraddress() {
		return this.preferences.getString(LOGIN_SERVERADDRESS, "");
	}

	public void setServeraddress(String serveraddress) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_SERVERADDRESS, serveraddress);
		editor.commit();
	}

	public String getWelcomeword() {
		return this.preferences.getString(LOGIN_WELCOMEWORD, "");
	}

	public void setWelcomeword(String welcomeword) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_WELCOMEWORD, welcomeword);
		editor.commit();
	}

	public String getClassname() {
		return this.preferences.getString(LOGIN_CLASSNAME, "");
	}

	public void setClassname(String classname) {
		Editor editor = this.preferences.edit();
		editor.putString(LOGIN_CLASSNAME, classname);
		editor.commit();
	}
	
	// Expects the ";"-separated field order produced by getStringUserinfo()
	public void saveUserInfo(String para){
		// An empty string writes nothing; para must not be null, since isEmpty is called on it
		// directly.
		if(!para.isEmpty()){
			// String.split drops trailing empty strings, so the "end" token from getStringUserinfo
			// keeps empty last fields in place; for example, an empty classname gives
			// "...;welcome;;end", which splits into 20 parts, so index 18 exists. Input with fewer
			// than 19 parts throws ArrayIndexOutOfBoundsException before anything is committed,
			// and a field value containing ";" shifts every later field by one.
			String[] userinfo = para.split(";");
			Editor editor = this.preferences.edit();
			editor.putString(LOGIN_PKEY, userinfo[0]);
			editor.putString(LOGIN_USERNAME, userinfo[1]);
			editor.putString(LOGIN_USERID, userinfo[2]);
			editor.putString(LOGIN_ORGID, userinfo[3]);
			editor.putString(LOGIN_ORGNAME, userinfo[4]);
			editor.putString(LOGIN_EMAIL, userinfo[5]);
			editor.putString(LOGIN_ADMINID, userinfo[6]);
			editor.putString(LOGIN_STAFFNO, userinfo[7]);
			editor.putString(LOGIN_SEX, userinfo[8]);
			editor.putString(LOGIN_COURSE, userinfo[9]);
			editor.putString(LOGIN_PHOTOPATH, userinfo[10]);
			editor.putString(LOGIN_USERCLASS, userinfo[11]);
			editor.putString(LOGIN_POSTID, userinfo[12]);
			editor.putString(LOGIN_POSTNAME, userinfo[13]);
			editor.putString(LOGIN_CLASSID, userinfo[14]);
			editor.putString(LOGIN_PASSWORD, userinfo[15]);
			editor.putString(LOGIN_SERVERADDRESS, userinfo[16]);
			editor.putString(LOGIN_WELCOMEWORD, userinfo[17]);
			editor.putString(LOGIN_CLASSNAME, userinfo[18]);
			// All nineteen fields go in one commit, so the stored profile is replaced as a unit.
			editor.commit();
		}
	}
	
	public void removeUserInfo(){
		preferences = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// clear removes every key in this file, including last photo, update notice and recommend,
		// not only the profile fields.
		editor.clear();
		editor.commit();
		DataCleanManager.cleanApplicationData(context, "beian/cache");
	}
	
	public String getStringUserinfo(){
		// The order here must match the indices read in saveUserInfo; "end" is appended as index
		// 19 and is never stored.
		return this.getPkey()+";"+this.getUsername()+";"+this.getUserid()+";"+this.getOrgid()+";"+this.getOrgname()+";"+
				this.getEmail()+";"+this.getAdminid()+";"+this.getStaffno()+";"+this.getSex()+";"+this.getCourse()+";"+
				this.getPhotopath()+";"+this.getUserclass()+";"+this.getPostid()+";"+this.getPostname()+";"+this.getClassid()+";"+
				this.getPassword()+";"+this.getServeraddress()+";"+this.getWelcomeword()+";"+this.getClassname()+";"+"end";
	}
	
	public void setLastPhoto(String photo){
		preferences = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(LOGIN_LASTPHOTO, photo);
		editor.commit();
	}
	
	public String getLastPhoto(){
		preferences = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
		return this.preferences.getString(LOGIN_LASTPHOTO, "");
	}
	
	public void CancelUpdate(){
		preferences = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Stores whatever SystemUtils.getAppVersion returns now, silencing update notices for this
		// app version only.
		editor.putString(LOGIN_UPDATENOTICE, SystemUtils.getAppVersion(context));
		editor.commit();
	}
	
	public boolean canUpdateNotice(){
		preferences = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
		String updatenotice = this.preferences.getString(LOGIN_UPDATENOTICE, "");
		// True until CancelUpdate has run on the current version; after the app version changes,
		// the stored value stops matching and notices show again. For example, cancelling at
		// "1.7.0" stores "1.7.0", and an upgraded build returns true.
		if(updatenotice.equals(SystemUtils.getAppVersion(context))){
			return false;
		}else {
			return true;
		}
	}
	
	public void setRecommend(String recommend){
		preferences = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(RECOMMEND, recommend);
		editor.commit();
	}
	
	public String getRecommend(){
		preferences = context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
		return this.preferences.getString(RECOMMEND, "");
		
	}
}
