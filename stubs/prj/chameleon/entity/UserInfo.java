/*
 * Stand-in for the chameleon channel framework's UserInfo entity; not the real framework.
 */
package prj.chameleon.entity;

public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;
}
