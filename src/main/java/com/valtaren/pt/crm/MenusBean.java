/*
 * Recursive Gson-mapped menu node: each entry has a name and may hold child nodes of the same type
 * in subMenus, which is null when the JSON omits it.
 */
package com.valtaren.pt.crm;

import java.util.List;

/**
 * 中台子账号可用的菜单（树形）。
 */
public class MenusBean {

    private String name;
    private List<MenusBean> subMenus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MenusBean> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(List<MenusBean> subMenus) {
        this.subMenus = subMenus;
    }
}
