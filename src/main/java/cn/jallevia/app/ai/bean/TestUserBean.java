package cn.jallevia.app.ai.bean;

/**
 * Reply of a tester's profile, shaped as the own one.
 */
public class TestUserBean extends UserInfoBean {
}
