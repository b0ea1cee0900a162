/*
 * Holds preview data: creation time, title, class name, the author's nick and photo, image and
 * video counts, the chosen template and the contents.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;

public class KuaixinPreviewBean implements Serializable {
    public long createdatetime;
    public String title;
    public String className;
    public String nick;
    public String photo;
    public int imageCount;
    public int videoCount;
    public KuaixinTemplateParseBean.TemplatesBean template;
    public String contents;
}
