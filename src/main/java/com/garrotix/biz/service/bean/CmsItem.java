/*
 * Serializable bean for one content entry of any kind, from news posts to ads and second-hand
 * offers, with fields for text, images, price, location, an ad time window, the author and
 * counters. Images appear twice, as the comma-joined imgs string and as the images list of
 * CommonFile, and the two setters are independent, so a caller that changes one must update the
 * other itself. The per-user flags isPraise and isBad sit next to totals that apply to everyone.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 内容条目（新闻、论坛、美食、商家、二手、相册、广告等）
 */
public class CmsItem implements Serializable {

	private String id;
	/**
	 * The category id and the section name are stored separately, and nothing here keeps them
	 * consistent.
	 */
	private String typeId; // 分类id
	private String catalogName; // 栏目
	private String title;
	private String context; // 正文
	private String source; // 来源
	private String keywords;
	/**
	 * Example: "a.jpg,b.jpg" holds two names, which split(",") returns as two elements.
	 */
	private String imgs; // 图片文件名，多个用","隔开
	/**
	 * Each CommonFile carries only a saved file name, so this list holds the same information as
	 * imgs, in object form.
	 */
	private List<CommonFile> images;
	/**
	 * A long rather than an int; its comment describes only 0 and 1, and other values are stored
	 * unchanged.
	 */
	private long mediaType; // 0图文 1视频
	/**
	 * Prices are doubles, so a value like 0.10 is held only approximately.
	 */
	private double price;
	private double oldPrice; // 原价
	private String isPublish; // "1"已发布
	private String isPropertyMall; // "1"为物业商城
	/**
	 * The id of another item; the bean does not load or check it.
	 */
	private String relationItemId;
	/**
	 * Spelled communtyId, matching CmsDiscuss.
	 */
	private String communtyId;
	/**
	 * Longitude goes in x and latitude in y, the reverse of the common latitude-first order;
	 * Community uses the same x and y names.
	 */
	private double x; // 经度
	private double y; // 纬度
	private Date createTime;
	/**
	 * Only used by ads; both are Date references that the getters return as they are, so changing
	 * one changes this item.
	 */
	private Date startTime; // 广告开始时间
	private Date endTime; // 广告结束时间
	/**
	 * The same creater* block as in BadUser and CmsDiscuss; createPhone keeps its spelling.
	 */
	private String createrId;
	private String createrName;
	private String createrAgentNo;
	private String createrHostId;
	private String createrHostAddress;
	private String createrPublishPointId;
	private String createPhone;
	/**
	 * int counters that default to 0; the bean never updates them itself, so a like or a comment
	 * is counted only when a caller sets the new total.
	 */
	private int praiseCount;
	private int badCount;
	private int readCount;
	private int discussCount;
	private int redPackageCount;
	/**
	 * These describe the current user, not the item, unlike the counters above.
	 */
	private boolean isPraise; // 当前用户是否已点赞
	private boolean isBad; // 当前用户是否已吐槽

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public List<CommonFile> getImages() {
		return images;
	}

	public void setImages(List<CommonFile> images) {
		this.images = images;
	}

	public long getMediaType() {
		return mediaType;
	}

	public void setMediaType(long mediaType) {
		this.mediaType = mediaType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getIsPublish() {
		return isPublish;
	}

	public void setIsPublish(String isPublish) {
		this.isPublish = isPublish;
	}

	public String getIsPropertyMall() {
		return isPropertyMall;
	}

	public void setIsPropertyMall(String isPropertyMall) {
		this.isPropertyMall = isPropertyMall;
	}

	public String getRelationItemId() {
		return relationItemId;
	}

	public void setRelationItemId(String relationItemId) {
		this.relationItemId = relationItemId;
	}

	public String getCommuntyId() {
		return communtyId;
	}

	public void setCommuntyId(String communtyId) {
		this.communtyId = communtyId;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreaterAgentNo() {
		return createrAgentNo;
	}

	public void setCreaterAgentNo(String createrAgentNo) {
		this.createrAgentNo = createrAgentNo;
	}

	public String getCreaterHostId() {
		return createrHostId;
	}

	public void setCreaterHostId(String createrHostId) {
		this.createrHostId = createrHostId;
	}

	public String getCreaterHostAddress() {
		return createrHostAddress;
	}

	public void setCreaterHostAddress(String createrHostAddress) {
		this.createrHostAddress = createrHostAddress;
	}

	public String getCreaterPublishPointId() {
		return createrPublishPointId;
	}

	public void setCreaterPublishPointId(String createrPublishPointId) {
		this.createrPublishPointId = createrPublishPointId;
	}

	public String getCreatePhone() {
		return createPhone;
	}

	public void setCreatePhone(String createPhone) {
		this.createPhone = createPhone;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getBadCount() {
		return badCount;
	}

	public void setBadCount(int badCount) {
		this.badCount = badCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getDiscussCount() {
		return discussCount;
	}

	public void setDiscussCount(int discussCount) {
		this.discussCount = discussCount;
	}

	public int getRedPackageCount() {
		return redPackageCount;
	}

	public void setRedPackageCount(int redPackageCount) {
		this.redPackageCount = redPackageCount;
	}

	public boolean getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public boolean getIsBad() {
		return isBad;
	}

	public void setIsBad(boolean isBad) {
		this.isBad = isBad;
	}

}
