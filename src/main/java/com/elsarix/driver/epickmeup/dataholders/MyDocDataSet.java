/*
 * Plain holder for one document entry: its name, image reference and id.
 */
package com.elsarix.driver.epickmeup.dataholders;

public class MyDocDataSet {

    public String docName;
    public String docImage;
    public String docId;

    public MyDocDataSet(String docName, String docImage, String docId) {
        this.docName = docName;
        this.docImage = docImage;
        this.docId = docId;
    }
}
