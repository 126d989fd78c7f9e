package jdev;

/**
 * 短信息观察者模式接口
 * 
 */
public interface SMSObserver
{
	/**
	 * 通知状态信息改变
	 * @param info
	 */
	public void notifyInformation(String info);
	
}
