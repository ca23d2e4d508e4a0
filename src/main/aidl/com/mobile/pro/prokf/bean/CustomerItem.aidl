package com.mobile.pro.prokf.bean;

parcelable CustomerItem;
