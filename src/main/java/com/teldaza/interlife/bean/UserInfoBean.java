/*
 * Adds one UserInfo, under the User property, to BaseBean.
 */
package com.teldaza.interlife.bean;

public class UserInfoBean extends BaseBean {

    private static final long serialVersionUID = 1L;
    
    private UserInfo User;

    public UserInfo getUser() {
        return User;
    }

    public void setUser(UserInfo user) {
        User = user;
    }

}
