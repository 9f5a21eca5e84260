/*
 * Declares lookups that return script lists for one page code or for the shared set, and three
 * methods that each create a script for one page by id.
 */
package com.melrivex.quicksilver.page.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

/**
 * 脚本服务接口
 */
public interface ScriptService extends BaseService {
    String[] getPageScripts(ServiceContext sc, String pageCode);

    String[] getCommonScripts(ServiceContext sc);

    void createForAttachmentPage(ServiceContext sc, UUID pageId);

    void createForNotePage(ServiceContext sc, UUID pageId);

    void createForVersionPage(ServiceContext sc, UUID pageId);
}
