package com.talrevik;

// 内容详细信息的结构中，包含各种产品信息
public class ContentProductInfo
{
    // 内容是否已经定购过
    public boolean isOrdered = false;
    
    // 产品计费模式
    public int chargMode = 0;
    // 产品ID号,计费计费相关
    public String productID = null;
}
