package com.galvonex.web.client;

/**
 * 自定义WebClient 提供者接口
 */
public interface ExtWebClientProvider extends WebClientHandler.WebClientProvider {
}
