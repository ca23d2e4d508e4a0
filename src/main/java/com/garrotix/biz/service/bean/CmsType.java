/*
 * Serializable category node whose children list builds a tree of categories of any depth.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 内容分类
 */
public class CmsType implements Serializable {

	private String id;
	private String typeName;
	private String typeIcon;
	/**
	 * Stays null until set, so code walking the tree must handle both null and empty lists; the
	 * setter keeps the given list itself.
	 */
	private List<CmsType> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(String typeIcon) {
		this.typeIcon = typeIcon;
	}

	public List<CmsType> getChildren() {
		return children;
	}

	public void setChildren(List<CmsType> children) {
		this.children = children;
	}

}
