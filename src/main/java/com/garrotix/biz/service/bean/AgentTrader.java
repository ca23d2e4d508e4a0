package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 登录结果中的商户信息（"trader"），客户端只保存，不读取其属性
 */
public class AgentTrader implements Serializable {

}
