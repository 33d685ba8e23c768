/*
 * Holds one entry's detail: result, title, content, plink, an images array and a list of Meta
 * records. Every Meta field is a plain string, including the price-named fields and the
 * cp_-prefixed owner contact fields.
 */
package json;

import java.util.List;

public class AdvDetailModel {
    public String result;
    public String title;
    public String content;
    public String plink;
    public String[] images;
    public List<Meta> meta;

    /**
     * Meta is a non-static inner class, so creating one by hand needs an enclosing AdvDetailModel;
     * numeric-looking values stay strings and callers must parse them.
     */
    public class Meta {
        public String shahr;
        public String mantaghe;
        public String tabaghe;
        public String metrazh;
        public String otagh;
        public String priceejare;
        public String pricerahn;
        public String pricemetri;
        public String pricekol;
        public String asansor;
        public String sanad;
        public String senbana;
        public String tedadvahedhartabaghe;
        public String masahatzamin;
        public String tedadtabaghat;
        public String wc;
        public String kabinet;
        public String sokonat;
        public String kafposh;
        public String moamele;
        public String parking;
        public String melk;
        public String sayeremkanat;
        public String code;
        public String cp_ownername;
        public String cp_owneremail;
        public String cp_ownertell;
        public String cp_ownermobile;

    }
}
