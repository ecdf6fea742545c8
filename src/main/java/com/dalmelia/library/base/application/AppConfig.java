package com.dalmelia.library.base.application;

/**
 * 应用的基础配置: 主题色和应用凭据, 由 {@code BaseApplication#createAppConfig()} 创建
 */
public class AppConfig {

  private final int accentColor;
  private final int textColor;
  private final String appKey;
  private final String appSecret;

  private AppConfig(Builder builder) {
    accentColor = builder.accentColor;
    textColor = builder.textColor;
    appKey = builder.appKey;
    appSecret = builder.appSecret;
  }

  public int getAccentColor() {
    return accentColor;
  }

  public int getTextColor() {
    return textColor;
  }

  public String getAppKey() {
    return appKey;
  }

  public String getAppSecret() {
    return appSecret;
  }

  public static class Builder {
    private int accentColor;
    private int textColor;
    private String appKey;
    private String appSecret;

    public Builder setColors(int accentColor, int textColor) {
      this.accentColor = accentColor;
      this.textColor = textColor;
      return this;
    }

    public Builder setAppCredentials(String appKey, String appSecret) {
      this.appKey = appKey;
      this.appSecret = appSecret;
      return this;
    }

    public AppConfig build() {
      return new AppConfig(this);
    }
  }
}
