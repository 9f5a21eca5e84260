package com.melrivex.quicksilver.demo.action;

import com.melrivex.quicksilver.base.action.BaseAction;

public interface DemoAction extends BaseAction {
}
