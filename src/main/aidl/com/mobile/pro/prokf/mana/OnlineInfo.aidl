package com.mobile.pro.prokf.mana;

parcelable OnlineInfo;
