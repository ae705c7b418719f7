package com.obravex.drongo.hotUpdate;

/**
 * Payload of a RemoteTxtAssetLoader result: the key given to load() and the fetched text, null
 * when the fetch failed.
 */
public class RemoteCallBackData {

	public String key ;

	public Object data ;

	public RemoteCallBackData(String key ,Object data){
		this.key = key ;
		this.data = data ;
	}
}
