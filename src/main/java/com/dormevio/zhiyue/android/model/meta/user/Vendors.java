/*
 * List of Vender entries built from API VoVendor records, with a back-reference to the owning
 * User. The converting constructor calls setSnsSpaceForbade(true) on vendors whose id matches
 * Vender.QQ_TAG or Vender.WEIXIN_TAG, ignoring case. The query methods scan in list order but
 * filter differently: getTarget and hasBinded count only bound vendors that Vender.supportedVender
 * accepts, getBindedId takes the first bound one without that check, and getVendor matches the id
 * exactly.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 第三方账号(vendor)列表
 */
public class Vendors extends ArrayList<Vender> {

    User user;

    public Vendors(Collection<? extends VoVendor> c, User user) {
        for (VoVendor voVendor : c) {
            Vender vender = new Vender(voVendor);
            // Case-insensitive match; each VoVendor id must be non-null here.
            boolean b = voVendor.getId().equalsIgnoreCase(Vender.QQ_TAG) || voVendor.getId().equalsIgnoreCase(Vender.WEIXIN_TAG);
            if (b)
                vender.setSnsSpaceForbade(true);
            add(vender);
        }
        this.user = user;
    }

    /**
     * Joins the ids of bound, supported vendors, each followed by a comma, for example "a,b,".
     * Returns an empty string if there are none.
     */
    public String getTarget() {
        StringBuilder sb = new StringBuilder();
        for (Vender vender : this) {
            if (vender.isBinded()) {
                String id = vender.getId();
                if (Vender.supportedVender(id)) {
                    sb.append(id);
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * This constructor leaves user null until setUser is called.
     */
    public Vendors(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Vender vender : this) {
            // Emits a binding flag and an id for each vendor, each followed by a tab.
            sb.append((vender.isBinded() ? "true" : "false") + "\t");
            sb.append(vender.getId() + "\t");
        }
        return sb.toString();
    }

    public boolean hasBinded() {
        for (Vender vender : this) {
            if (vender.isBinded()) {
                if (Vender.supportedVender(vender.getId()))
                    return true;
            }
        }
        return false;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Exact, case-sensitive match, unlike the constructor's tag check; returns null when absent.
     */
    public Vender getVendor(String id) {
        Iterator<Vender> iterator = iterator();
        while (iterator.hasNext()) {
            Vender next = iterator.next();
            if (next.getId().equals(id)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Unlike hasBinded, this does not check supportedVender, so it can return an id that getTarget
     * leaves out.
     */
    public String getBindedId() {
        for (Vender vender : this) {
            if (vender.isBinded()) {
                return vender.getId();
            }
        }
        return null;
    }
}
