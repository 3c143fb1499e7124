/*
 * Builds a category tree from a flat SpCats list. The root constructor creates node "0", walks the
 * items once and attaches each one under its parent, found by id in a TreeMap that every node of
 * the tree shares. genShops can later add a "shop" subtree built from ClipMeta records and
 * register it in the same map, so find works from any node. An item whose parent is not yet
 * registered is dropped without notice, so input order matters.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * 类目树节点：根节点 id 为 "0"，所有节点共用一个按 id 查找的 catListMap
 */
public class SpCatList {
    static public enum CatType {
        ROOT, 
        MIDDLE,
        LEAF,
        UNKNOWN,
    }

    static public final String ROOT_ID = "0";
    
    /**
     * Starts as ROOT; the item constructor sets MIDDLE, and no shown code sets LEAF or UNKNOWN.
     */
    CatType type = CatType.ROOT;
    SpCatItem me = new SpCatItem();
    List<SpCatList> sons = new ArrayList<SpCatList>();
    int showStreet;
    Map<String,SpCatList> catListMap; // 全局类目查找

    /* 根据 cats 构造类目树，父类目需先于子类目出现 */
    public SpCatList(SpCats cats) {

        // The root gets a fresh item with id "0", and its name and parent stay null.
        me.id = ROOT_ID;
        me.update = "0";

        catListMap = new TreeMap<String,SpCatList>();
        catListMap.put(me.id, this);

        // Single pass: a child of "0" becomes a direct son; otherwise its parent must already be
        // in the map. For example, item B with parent A, listed before A, is skipped.
        for (SpCatItem item : cats.getCate()) {
            if (ROOT_ID.equals(item.getParent())) {
                sons.add(new SpCatList(item,catListMap));
            }
            else {
                SpCatList parent = catListMap.get(item.getParent());
                if ( parent != null ) {
                	parent.addSon(item,catListMap);
                }
            }
        }
        
        showStreet = cats.showStreet;
    }

    /**
     * Registers itself in the shared map under the item's id, replacing any earlier node with the
     * same id, and starts with no sons.
     */
    public SpCatList(SpCatItem culture_1,Map<String,SpCatList> catListMap) {
        this.catListMap = catListMap;
        type = CatType.MIDDLE;
        me = culture_1;
        catListMap.put(me.id,this);
        sons = new ArrayList<SpCatList>();
        showStreet = 0;
   }

    /*
	 * 商家类目：showStreet 为 1 时，用 shops 生成 "shop" 类目并插入到子类目中
	 */
    public void genShops(List<ClipMeta> shops) {
        // Runs only when showStreet was 1 in the source SpCats and shops is non-null. Calling it
        // twice adds a second shop subtree.
        if ( showStreet == 1 && shops != null ) {
            SpCatItemExt shop = new SpCatItemExt(1,"shop","shop",ROOT_ID,null,null);
            SpCatList shopsSon = new SpCatList(shop,catListMap);
            for ( ClipMeta clip : shops ) {
            	SpCatItemExt sonShop = new SpCatItemExt(1,clip);
            	shopsSon.addSon(sonShop,catListMap);
            }
            catListMap.put(shop.getName(),shopsSon);
            // With at least two sons and a first son whose id is "99", the shop node goes second;
            // otherwise it becomes the first son. For example, a single son "99" still ends up
            // after the shop node.
            if ( sons.size() > 1 && "99".equals(sons.get(0).getCatItem().getId()) == true ) {
                sons.add(1,shopsSon);
            }
            else {
                sons.add(0,shopsSon);
            }
        }
    }


    public void addSon(SpCatItem son,Map<String,SpCatList> catListMap) {
        sons.add(new SpCatList(son,catListMap));
    }
    
    public List<SpCatList> getSons() {
        return sons;
    }
    public int sonCount() {
        return sons.size();
    }
    /**
     * Looks up any node registered in the shared map, not just descendants of this one; returns
     * null if the id is absent or there is no map.
     */
    public SpCatList find(String catId) {
    	if ( catListMap == null ) {
    		return null;
    	}
        return catListMap.get(catId);
    }
    public CatType getType() {
    	return type;
    }
    public SpCatItem getCatItem() {
        return me;
    }

    public String getId() {
        return me.id;
    }
    public String getName() {
        return me.name;
    }

    public String getParent() {
        return me.parent;
    }


}
