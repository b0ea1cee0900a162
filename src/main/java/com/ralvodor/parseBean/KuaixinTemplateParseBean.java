/*
 * Holds the available templates and stages plus a preview URL; each TemplatesBean carries a
 * template's images, music, name and selection flag.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class KuaixinTemplateParseBean extends BaseBean {
    public List<TemplatesBean> templates;
    public List<StagesBean> stages;
    public String previewUrl;

    /**
     * A stage is only an icon and a name.
     */
    public static class StagesBean implements Serializable {

        public String icon;
        public String name;
    }

    public static class TemplatesBean implements Serializable {

        public String thumUrl;
        public int templateId;
        public String background;
        public String name;
        public String musicUrl;
        public String headUrl;
        public boolean isSelect;
    }
}
