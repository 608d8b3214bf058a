/*
 * Callbacks that report topic types, per-file upload results, the publish outcome, pending uploads
 * and an empty post back to the publishing view.
 */
package com.telnorix.risk.presenter.community;

import com.telnorix.risk.model.TopicType;
import com.telnorix.risk.presenter.iml.BaseInterface;

import java.util.List;

public interface PublishTopicInterface extends BaseInterface {
	void initList(List<TopicType> listTopic);

	void uploadSuccess(String fileName);

	void uploadFailed(String fileName);

	void publishSuccess();

	void publishFailed();

	void waitImageUpload();
	
	void pubContentNull();
}
