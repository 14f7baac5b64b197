/*
 * Holds only a public list of AppEntranceBean entries, which callers assign directly.
 */
package com.caldanor.nmg.bean;

import java.util.List;

public class RoomCardBean {
    public List<AppEntranceBean> cardList;
}
