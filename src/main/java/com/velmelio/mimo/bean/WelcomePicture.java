package com.velmelio.mimo.bean;

/**
 * A picture of the welcome screen (PictureUrl.welcomeUrlList); nothing reads its content yet.
 */
public class WelcomePicture {
}
