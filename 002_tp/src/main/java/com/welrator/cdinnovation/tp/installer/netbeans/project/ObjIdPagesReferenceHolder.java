/*
 * Keeps, for one ObjId, two insertion-ordered lists of the page names that reference it: one for
 * TP pages and one for MDS pages. The add methods skip names that are already listed, so neither
 * list holds duplicates, and the remove methods drop every matching entry. All four mutators
 * synchronize on the holder.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project;

import com.welrator.eib.ObjId;

import java.util.ArrayList;
import java.util.Iterator;

public class ObjIdPagesReferenceHolder {
    private ObjId objId;
    ArrayList<String> tpPages = new ArrayList<>();
    ArrayList<String> mdsPages = new ArrayList<>();

    public ObjIdPagesReferenceHolder(ObjId objId){
        this.objId = objId;
    }

    public Iterator<String> getTPPageNamesIterator(){
        return tpPages.iterator();
    }

    public Iterator<String> getMDSPageNamesIterator(){
        return mdsPages.iterator();
    }

    /**
     * The linear contains check keeps the list free of duplicates; adding "a" twice leaves one
     * entry.
     */
    public synchronized void addTPPageReference(String tpPageName){
        if(!tpPages.contains(tpPageName))
            tpPages.add(tpPageName);
    }

    public synchronized void addMDSPageReference(String mdsPageName){
        if(!mdsPages.contains(mdsPageName))
            mdsPages.add(mdsPageName);
    }

    /**
     * Removes through the iterator so the list can change while it is walked; a name that is not
     * present leaves the list unchanged.
     */
    public synchronized void removeTPPageReference(String pageName){
        Iterator<String> iter = tpPages.iterator();
        while(iter.hasNext()){
            String page = iter.next();
            if(page.equals(pageName)){
                iter.remove();
            }
        }
    }

    public synchronized void removeMDSPageReference(String pageName){
        Iterator<String> iter = mdsPages.iterator();
        while(iter.hasNext()){
            String page = iter.next();
            if(page.equals(pageName)){
                iter.remove();
            }
        }
    }
}
