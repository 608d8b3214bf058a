/*
 * Loads and pages the comments of one topic or class-circle post, and sends likes and new comments
 * for it, reporting each result through CommunityDetailInterface. A type of 2 picks the
 * class-circle services and any other value picks the topic services. Every call runs through
 * AsyncTaskUtils with a JSON array of positional parameters. The constructor fires getList at
 * once, and each reply with a list bumps page, so getMore then asks for the next page number. The
 * total count parsed from the first load is kept for getDataCount.
 */
package com.telnorix.risk.presenter.community;

import com.bravotix.android.common.util.StringUtils;
import com.telnorix.risk.model.CommentInfo;
import com.telnorix.risk.model.business.CommentBusiness;
import com.telnorix.risk.utils.AsyncTaskUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetailPresenter {
	private CommunityDetailInterface listInterface;
	private CommentBusiness business;
	/**
	 * Id of the post whose comments are shown; it is sent first in every request array.
	 */
	private String tccId;
	/**
	 * Next page number to request; getList sets it to 1 and each reply that carries a list
	 * increments it.
	 */
	private int page = 1;
	/**
	 * Paging marker sent with requests after page 1; in this class only getList assigns it, to an
	 * empty string.
	 */
	private String timeStamp;
	/**
	 * Total comment count, read from the COUNT field of the last element of the first page's
	 * reply.
	 */
	private int dataCount;
	private String userId;
	private int type;
	/**
	 * Starts the first load immediately, so the view must be ready to receive initList once the
	 * reply arrives.
	 */
	public CommunityDetailPresenter(CommunityDetailInterface detailInterface, String userId, String topicContentId, int type) {
		this.tccId=topicContentId;
		this.userId = userId;
		this.listInterface = detailInterface;
		this.type = type;
		business = new CommentBusiness();
		getList();
	}
	
	public void getList() {
		// Clears the page and the paging timestamp so a reload always starts from page one with an
		// empty marker.
		page = 1;
		timeStamp = "";
		String service;
		if (type == 2) {
			service = "com.telnorix.parent.classcircle.QueryCCircleCommentService";
		} else {
			service = "com.telnorix.parent.topic.QueryTopicCommentService";
		}
		JSONArray array = makeParams(1);
		new AsyncTaskUtils(listInterface, 1) {
			@Override
			public void getResult(JSONArray json) {
				// A null reply is ignored: the view gets no callback and page stays at 1.
				if(json != null){
					try {
						// The last reply element is a JSON string holding COUNT. A parse failure
						// is only logged, which leaves dataCount unchanged, and the comment list
						// is still parsed and delivered.
						JSONObject jsonObject = new JSONObject(json.optString(json.length() - 1));
						setDataCount(StringUtils.toInt(jsonObject.optString("COUNT")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<CommentInfo> commentPersonInfos = business.parseList(json);
					page ++;
					listInterface.initList(commentPersonInfos);
				}
			}
		}.execute(service, array.toString());
	}

	/**
	 * Builds [tccId, pageNo, marker]. The marker is blank on page 1 and is the stored timeStamp,
	 * with null turned to empty, after that; for example, page 3 gives [tccId, 3, timeStamp].
	 */
	private JSONArray makeParams(int pageNo) {
		JSONArray array = new JSONArray();
		array.put(tccId);
		array.put(pageNo);
		if (pageNo > 1) {
			array.put(StringUtils.nullStrToEmpty(timeStamp));
		} else {
			array.put("");
		}
		return array;
	}
	
	/**
	 * Builds [tccId, userId, option], with null ids sent as empty strings; like passes option 1
	 * and cancelLike passes 2.
	 */
	private JSONArray makeLikeParams(int option) {
		JSONArray array = new JSONArray();
		array.put(StringUtils.nullStrToEmpty(tccId));
		array.put(StringUtils.nullStrToEmpty(userId));
		array.put(option);
		return array;
	}
	
	/**
	 * Requests the page held in page. A null or empty parsed list calls noMore without moving
	 * page, and a null reply calls nothing.
	 */
	public void getMore() {
		String service;
		if (type == 2) {
			service = "com.telnorix.parent.classcircle.QueryCCircleCommentService";
		} else {
			service = "com.telnorix.parent.topic.QueryTopicCommentService";
		}
		JSONArray array = makeParams(page);
		new AsyncTaskUtils(listInterface, 1) {

			@Override
			public void getResult(JSONArray json) {
				if (json != null) {
					List<CommentInfo> contents = business.parseList(json);
					if (contents != null && contents.size() > 0) {
						page ++;
						listInterface.listMore(contents);
					} else {
						listInterface.noMore();
					}
				}
			}

		}.execute(service, array.toString());
	}
	
	public int getDataCount() {
		return dataCount;
	}

	private void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	public void like() {
		this.like(1);
	}
	
	public void cancelLike() {
		this.like(2);
	}
	
	/**
	 * Success needs the first reply element to parse as a number above zero. In that case option 1
	 * calls like and any other option calls likeCancel. A null reply or a value of zero or less
	 * calls failed.
	 */
	private void like(final int option) {
	    String service;
        if (type == 2) {
            service = "com.telnorix.parent.classcircle.ClassCircleAgreeService";
        } else {
            service = "com.telnorix.parent.topic.TopicAgreeService";
        }
        final JSONArray likeParams = makeLikeParams(option);
        new AsyncTaskUtils(listInterface, 2) {
            @Override
            public void getResult(JSONArray json) {
                if(json == null){
                    listInterface.failed();
                }else {
                    if (StringUtils.toInt(json.optString(0)) > 0) {
                        if(option == 1) {
                            listInterface.like();
                        } else {
                            listInterface.likeCancel();
                        }
                    } else {
                        listInterface.failed();
                    }
                }
            }
        }.execute(service, likeParams.toString());
	}
	
	
	/**
	 * Posts a comment, optionally as a reply. It succeeds only when the first reply element reads
	 * as an int above zero; anything else, including a null reply, calls failed.
	 */
	public void comment(final String content, String replyId, String replyUser) {
		 String service;
	        if (type == 2) {
	            service = "com.telnorix.parent.classcircle.AddClassCircleCommentService";
	        } else {
	            service = "com.telnorix.parent.topic.AddTopicCommentService";
	        }
	        
	        final JSONArray commentParams = makeCommentParams(content, replyId, replyUser);
	        new AsyncTaskUtils(listInterface, 1) {
	            @Override
	            public void getResult(JSONArray json) {
	                if(json == null){
	                    listInterface.failed();
	                }else {
	                    if (json.optInt(0) > 0) {
	                            listInterface.commentSuccess();
	                    } else {
	                        listInterface.failed();
	                    }
	                }
	            }
	        }.execute(service, commentParams.toString());
	}
	
	/**
	 * Builds [tccId, userId, replyId, replyUser, content]. Null ids and reply fields become empty
	 * strings, so a plain comment can pass null for both reply values, while content is sent as
	 * given.
	 */
	private JSONArray makeCommentParams(String content, String replyId, String replyUser) {
		JSONArray array = new JSONArray();
		array.put(StringUtils.nullStrToEmpty(tccId));
		array.put(StringUtils.nullStrToEmpty(userId));
		array.put(StringUtils.nullStrToEmpty(replyId));
		array.put(StringUtils.nullStrToEmpty(replyUser));
		array.put(content);
		return array;
	}

}
