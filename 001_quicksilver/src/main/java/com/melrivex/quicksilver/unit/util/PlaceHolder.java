package com.melrivex.quicksilver.unit.util;

/**
 * place holder, implemented by ValueHolderData and EntityHolderData
 */
public interface PlaceHolder {

}
