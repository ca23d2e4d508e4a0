package com.mobile.pro.prokf.db.bean;

parcelable NewMsg;
