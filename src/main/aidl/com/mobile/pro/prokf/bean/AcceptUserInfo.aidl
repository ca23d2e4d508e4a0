package com.mobile.pro.prokf.bean;

parcelable AcceptUserInfo;
