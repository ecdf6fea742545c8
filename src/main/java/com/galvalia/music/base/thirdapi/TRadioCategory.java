package com.galvalia.music.base.thirdapi;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class TRadioCategory implements Serializable {
    public String id;
    public String title;
    public List<TRadioInfo> tRadioInfoList;
}
