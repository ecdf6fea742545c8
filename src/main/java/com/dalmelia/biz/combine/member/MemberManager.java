package com.dalmelia.biz.combine.member;

/**
 * The membership levels that MemberInfo reports.
 */
public final class MemberManager {

    public enum MemberShip {
        FREE, BASIC, PLUS, LIFETIME
    }

    private MemberManager() {
    }
}
