/*
 * Event carrying one TemplatesBean in a final public field fixed at construction.
 */
package com.ralvodor.event;

import com.ralvodor.parseBean.KuaixinTemplateParseBean;

public class ContentUpdateEvent {

    public final KuaixinTemplateParseBean.TemplatesBean template;


    public ContentUpdateEvent(KuaixinTemplateParseBean.TemplatesBean template) {
        this.template = template;
    }
}
