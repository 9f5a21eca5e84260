/*
 * Declares the contract for a varied set of request handlers that extend BaseAction. Every method
 * takes a single ActionContext argument and returns one of four result kinds: PageResult,
 * DataResult, FileResult or ScriptResult. The interface holds no state and fixes no call order
 * between its methods.
 */
package com.melrivex.quicksilver.misc.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ScriptResult;

/**
 * 杂项动作
 */
public interface MiscAction extends BaseAction {
	DataResult putLongUrlArguments(ActionContext actionContext);

	/**
	 * Every method whose name starts with prepare returns PageResult, and every PageResult method
	 * in this interface is such a prepare method.
	 */
	PageResult prepareEntityAssign(ActionContext actionContext);

	PageResult prepareEntityInfo(ActionContext actionContext);

	DataResult getEntityName(ActionContext actionContext);

	DataResult isOpenViewPage(ActionContext actionContext);

	PageResult prepareMultiEntityBoxItems(ActionContext actionContext);

	DataResult getMultiEntityBoxItemListData(ActionContext actionContext);

	/**
	 * prepareSqlExecute, executeSql, getSqlResultList and exportResultSet share the Sql and
	 * ResultSet naming; of these, only exportResultSet returns a FileResult.
	 */
	PageResult prepareSqlExecute(ActionContext actionContext);

	DataResult executeSql(ActionContext actionContext);

	DataResult getSqlResultList(ActionContext actionContext);

	FileResult exportResultSet(ActionContext actionContext);

	PageResult prepareApplicationManage(ActionContext actionContext);

	DataResult getApplicationFileList(ActionContext actionContext);

	DataResult uploadApplicationFile(ActionContext actionContext);

	/**
	 * 上传应用程序的文件包
	 */
	DataResult uploadApplicationFilePackage(ActionContext actionContext);

	/**
	 * 下载应用程序的文件
	 */
	FileResult downloadApplicationFile(ActionContext actionContext);

	/**
	 * 删除应用程序的文件
	 */
	DataResult deleteApplicationFile(ActionContext actionContext);

	/**
	 * 写日志
	 */
	DataResult writeLog(ActionContext actionContext);

	/**
	 * 测试数据库连接是否正常
	 */
	DataResult testConnection(ActionContext actionContext);

	PageResult prepareBatchUpload(ActionContext actionContext);

	PageResult prepareAbout(ActionContext actionContext);

	PageResult prepareInstallWordPaster(ActionContext actionContext);

	PageResult prepareOpenPageFromEmail(ActionContext actionContext);

	DataResult getOnlineArgsFromEmail(ActionContext actionContext);

	/**
	 * getCaptcha returns a FileResult, while its companion verifyCaptcha returns a DataResult.
	 */
	FileResult getCaptcha(ActionContext actionContext);

	/**
	 * 验证验证码是否正确
	 */
	DataResult verifyCaptcha(ActionContext actionContext);

	/**
	 * 显示logo
	 */
	FileResult getLogo(ActionContext actionContext);

	/**
	 * 显示数据库索引页
	 */
	PageResult prepareDatabaseIndexManage(ActionContext actionContext);

	/**
	 * 获得已有的数据库索引信息
	 */
	DataResult getDatabaseIndexes(ActionContext actionContext);

	/**
	 * 获得推荐创建的索引信息
	 */
	DataResult getRecommendedDatabaseIndexes(ActionContext actionContext);

	/**
	 * 创建建议的索引
	 */
	DataResult createRecommendedDatabaseIndexes(ActionContext actionContext);

	/**
	 * 获得通过url传过来的参数
	 * 
	 * @return js代码
	 */
	ScriptResult getParamters(ActionContext actionContext);

	/**
	 * Both editor upload methods return DataResult, as uploadApplicationFile does, rather than
	 * FileResult.
	 */
	DataResult uploadKindEditorFile(ActionContext actionContext);

	DataResult uploadCkEditorFile(ActionContext actionContext);

	/**
	 * 显示跨域配置信息
	 */
	PageResult prepareCorsConfig(ActionContext actionContext);

	/**
	 * 保存跨域配置信息
	 */
	DataResult saveCorsConfig(ActionContext actionContext);
}
