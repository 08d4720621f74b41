/*
 * Builds analytics events into URL-encoded query strings of event and device fields and uploads
 * them to a tracking server, away from the caller's thread. The constructor stores the site ID and
 * the first channel, starts a HandlerThread and creates MzSDKHandler. That handler at once spawns
 * a thread that sends one startup event. Messages posted through addTackEvent and addUserProfile
 * wait on a start lock until startUpdates releases it. startUpdates then loads stored normal and
 * failed events into two in-memory lists and starts timers that upload at most 30 events per batch
 * on EventTask threads. Failed uploads move to the failed list, whose "start#dayEnd#count" expire
 * strings cap retries per day and drop events past a lifetime limit.
 */
package com.tordevel.sitesdk.analysis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.tordevel.sitesdk.api.MzSiteSDK;
import com.tordevel.sitesdk.conf.HttpConfig;
import com.tordevel.sitesdk.conf.remote.SdkConfigUpdateUtil;
import com.tordevel.sitesdk.conf.remote.bean.SDK;
import com.tordevel.sitesdk.conf.remote.bean.SDKUtil;
import com.tordevel.sitesdk.device.DeviceInfoUtil;
import com.tordevel.sitesdk.util.BaomaoUtil;
import com.tordevel.sitesdk.util.CommonUtil;
import com.tordevel.sitesdk.util.HttpURLRequest;
import com.tordevel.sitesdk.util.LOG;
import com.tordevel.sitesdk.util.ManagerUtils;
import com.tordevel.sitesdk.util.PrintUtil;
import com.tordevel.sitesdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MzSiteCore {
	/**
	 * Message codes that handleMessage switches on; the handler acts on the first three.
	 */
	private static final int MESSAGE_DOACTIVITE = 0x100;//总发包
	private static final int MESSAGE_CUSTOMEVENT = 0x101;//开发者自定义上报事件
	private static final int MESSAGE_USERPROFILE = 0x102;//用户属性的上报
	private static final int MESSAGE_TESTPUSH = 0x103;//开启调试模式
	private Context mContext = null;
	private MzSiteSDK mzSiteSDKAPI;
	private String mSiteId;                                  //MzSite ID(站点ID)
	private MzSDKHandler MZHandler;							 //异步线程Handler
	private StoreManager mStoreManager = null;				 //存储管理
	private EventManager mEventManager = null;				 //事件管理
	private boolean isMZPushOnTestMode = false;              //开启MZPush测试模式，默认false不开启

	
	/**
	 * toString gives the value sent as the "t" field. buildEventData compares against
	 * JICEAPPSTART.toString() to decide whether to add the install flag.
	 */
	public enum SysEvent {
		JICEACTIVE 		 ("activate"),
		JICEAPPSTART 	 ("init"),
		JICESHOWPUSH 	 ("showpush"),
		PAGEVIEW    	 ("pageview");
	   
	    private String value;
	   
	    private SysEvent(String value) {
	        this.value = value;
	    }
	   
	    public String toString() {
	        return value;
	    }
	}

	/**
	 * Core SDK Init
	 * @param context   全局Context上下文
	 * @param appkey    MzSite ID
	 * @param channelId MzSite ChannelId
	 * @param isOldUser 老用户标识
	 * @param mzSiteSDK 业务Sdk
	 */
	public MzSiteCore(Context context, String appkey,String channelId, boolean isOldUser, MzSiteSDK mzSiteSDK) {

		try { 
			this.mzSiteSDKAPI = mzSiteSDK;
			mContext = context;
			mSiteId = appkey;
			mStoreManager = StoreManager.getInstance(context);
			mEventManager = EventManager.getInstance(context);
			mStoreManager.setAppKey(appkey);
			// The first non-empty channel ever stored wins. If "a" was stored on an earlier launch
			// and this launch passes "b", HttpConfig still gets "a", so pkid stays "a".
			String oldCh = mStoreManager.getChannelId();
			/**
			 * 安装应用保存第一次的ChannelId
			 */
			if (TextUtils.isEmpty(oldCh)) {
				if(!TextUtils.isEmpty(channelId)){
					mStoreManager.setChannelId(channelId);
					HttpConfig.setChannelId(channelId);
				}
			}else{
				HttpConfig.setChannelId(oldCh);
			}

			/**
			 * 启动异步线程
			 */
			HandlerThread handlerthread = new HandlerThread(MzSiteCore.class.getCanonicalName());
			handlerthread.setPriority(Thread.MAX_PRIORITY);
			handlerthread.start();
			// This runs before the handler exists because the handler constructor immediately
			// starts the startup-event thread, whose buildEventData also calls getAdid.
			DeviceInfoUtil.getAdid(context);	//在创建handler之前预先获取一次ADID
			MZHandler = new MzSDKHandler(context,isOldUser, handlerthread.getLooper());

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动Init
	 */
	public void startUpdates() {
		try{
			// Messages posted before this call stay queued and then run in posting order. Custom
			// events sent earlier are therefore handled before MESSAGE_DOACTIVITE loads the stored
			// lists.
			MZHandler.startUnlock();

			MZHandler.sendMessage(MZHandler
					.obtainMessage(MESSAGE_DOACTIVITE));
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 应用开发者使用自定义事件
	 * @param customevent     打包好发送的数据
	 */
	public void addTackEvent(final Bundle customevent) {

		try {
			// handlerCustomEvent reads the keys "t", "eventlabel" and "eventtype" from this
			// Bundle.
			Message message = MZHandler.obtainMessage(MESSAGE_CUSTOMEVENT);
			message.obj = customevent;
			MZHandler.sendMessage(message);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户属性标签
	 * @param profile     用户属性(同一id合并,不同id替换)
	 */
	public void addUserProfile(final JSONObject profile) {

		try {
			// When a profile is already stored, this one needs a string "id". Without it getString
			// throws, the throwable is caught, and the stored profile stays unchanged.
			Message message = MZHandler.obtainMessage(MESSAGE_USERPROFILE);
			message.obj = profile;
			MZHandler.sendMessage(message);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 运行在异步线程上的Handler
	 */
	private class MzSDKHandler extends Handler{
		private Context mContext ;				                     //全局Context
		private Timer normalTimer = null;                            //普通队列定时器
		private Timer failedTimer = null;                            //失败队列定时器
		private EventTask mNormalTask = null;                        //普通队列任务
		private EventTask mFailedTask = null;						 //失败队列任务
		private final Lock mStartLock;							     //启动锁
		/**
		 * These are synchronized lists because the looper thread, both Timer threads and the
		 * EventTask threads all add to and remove from them.
		 */
		private List<Pair<String,String>> normalEvents = null;       //普通事件队列
		private List<Pair<String,String>> failedEvents = null;		 //失败事件队列
		/**
		 * Each EventTask constructor sets this to its batch size, and freeStack lowers it once per
		 * finished event. handlerTaskQueue refuses a new batch for this queue while it is above 0.
		 */
		private volatile int normalCount = 0;						 //普通队列未完成任务数
		private volatile int failedCount = 0;						 //失败队列未完成任务数
		private boolean isExistCid = false;  						 //Android本地是否存在Cid标识字段
		/**
		 * The startup thread sets this to "1" on a launch where the stored state is not ACTIVED.
		 * buildEventData sends it as inst only for the system init event.
		 */
		private String isInstall = "0";   							 //安装后的首次启动标识

		/**
		 * Handler构造函数
		 * @param context         Context
		 * @param isOldUser       老用户标识
		 * @param looper		  获取启动后的Looper
		 */
		public MzSDKHandler(Context context, boolean isOldUser,Looper looper ){
			super(looper);
			this.mContext = context;
			//初始化定时器
			if(normalTimer == null){normalTimer = new Timer();}
			if(failedTimer == null){failedTimer = new Timer();}
			normalEvents = Collections.synchronizedList(new ArrayList<Pair<String, String>>());
			failedEvents = Collections.synchronizedList(new ArrayList<Pair<String, String>>());
			mStartLock = new ReentrantLock();
			// The lock is taken here by the constructing thread. handleMessage on the looper
			// thread blocks in lock() until startUnlock releases it.
			mStartLock.lock();

			initSysEvent(isOldUser);
			Log.d("MzSiteSDK", "系统事件启动");
		}
		
		/**
		 * 系统事件上报或补包逻辑
		 */
		private void initSysEvent(boolean isOldUser){
			try{
				synchronized (MzSiteCore.this) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// 获取App活跃状态
									StoreManager.ActiveState activestate = mStoreManager.getActiveState();
									SysEvent sysevent = null;

									boolean hasActived = false;
									// Both branches pick JICEAPPSTART. A first launch differs only
									// by isInstall = "1" and by marking the app ACTIVED after the
									// attempt.
									if (activestate == StoreManager.ActiveState.ACTIVED) {
										sysevent = SysEvent.JICEAPPSTART;
										hasActived = true;
										LOG.d("MzSiteSDK", "非首次启动");
									} else {
										LOG.d("MzSiteSDK", "第一次启动");
										if (isOldUser) {
											sysevent = SysEvent.JICEAPPSTART;
										} else {
											sysevent = SysEvent.JICEAPPSTART;
										}
										isInstall = "1";
										hasActived = false;
									}
									// Gives "now#tonight 23:59:59#0", the same expire format every
									// queued event carries.
									String newexpire = encodeEventExpire(System.currentTimeMillis());
									String eventname = sysevent.toString();
									String sysEvent ="";
									// A shared JSON object is passed as the label only when it has
									// exactly four keys. Eventtype "0" means only its dt and
									// mzc/mzs/sc/dpl keys can reach the output.
									if (MzSiteSDK.jsonObject != null && MzSiteSDK.jsonObject.length() == 4) {
										sysEvent = buildEventData(eventname,MzSiteSDK.jsonObject.toString(), true, "0");
									} else {
										sysEvent = buildEventData(eventname, null, true, "0");
									}
									// An empty result, for example from a non-numeric site ID,
									// ends the thread before any request. The active state is then
									// left unchanged too.
									if (TextUtils.isEmpty(sysEvent))
										return;
									LOG.d("MzSiteSDK", sysEvent);

									Pair<String, String>	activeEvent = new Pair<String, String>(sysEvent, newexpire);

									boolean successed = HttpURLRequest.performRequest(HttpConfig.getTrackServerURL(),activeEvent.first,HttpConfig.getSSLSocketFactory());
									LOG.d("MzSiteSDK","发包结果："+successed);
									//发包成功进行回传
									if(successed)
										BaomaoUtil.sendMsg(activeEvent);

									debug("init SysEvent : "+ ManagerUtils.string2MD5(activeEvent.first)+ "["+activeEvent.second+"]  response:"+successed);
									// A failed startup event is written only to the failed store,
									// not to failedEvents. The in-memory list gets it when
									// initLocalEvent reads that store.
									if (!successed) {

										mEventManager.saveEvent2Store(EventManager.EventState.FAILED,activeEvent.first, activeEvent.second);
									}
									// The app is marked ACTIVED whether or not the request
									// succeeded, so later launches report inst = 0.
									if(!hasActived)
										mStoreManager.setActiveState(StoreManager.ActiveState.ACTIVED);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}).start();
				}
			}catch (Throwable e) {
				debug("init sys event failed");
			}
		}
		
		/**
		 * The normal queue is first checked after 1 s and the failed queue after 3 s, then each
		 * every 15 s.
		 */
		private void startTaskQueue(boolean _initTasks){

			try{
					normalTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							handlerTaskQueue(mNormalTask,EventManager.EventState.NORMAL);
						}
					}, 1000, 15 * 1000);
				
					failedTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							handlerTaskQueue(mFailedTask,EventManager.EventState.FAILED);
						}
					}, 3000, 15 * 1000);
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		
		//定时检查队列并分组上报
		private void handlerTaskQueue(EventTask task,EventManager.EventState eventstate){
			// 线程检测判断锁

			synchronized (MzSDKHandler.class){
				EventTask eventTask = task;
				//上报线程尚未结束则直接返回
				if (eventTask != null) {
					// Any state other than TERMINATED counts as still working, so a batch thread
					// that is created but not yet started also blocks a new one.
					if (eventTask.getState() == Thread.State.NEW || eventTask.isAlive()|| eventTask.getState() != Thread.State.TERMINATED) {
						debug("************************thread working return:"+ eventTask.getState() + "************************");
						return;
					}
				}
				//当网络未连接,直接返回
				if(!HttpURLRequest.isNetWorkEnabled(mContext)){
					debug("************************no network return************************");
					return ;
				}
				//当配置上报条件为WIFI且设备没有连接到wifi,直接返回
				boolean isWifi = HttpConfig.getEventSendCondition();
				if(isWifi){
					isWifi = ManagerUtils.isWifi(mContext);
					if(!isWifi){
						debug("************************send condition is WIFI only return************************");
						return ;
					}
				}
					//对应队列为空直接返回
					if((eventstate == EventManager.EventState.NORMAL && normalEvents.isEmpty())){
						debug("************************ normalstore empty return ************************");
						return ;
					}else if((eventstate != EventManager.EventState.NORMAL && failedEvents.isEmpty())){
						debug("************************ failedstore empty return ************************");
						return ;
					}
					//对应队列还有未完成的任务直接返回
					if(( (eventstate == EventManager.EventState.NORMAL && normalCount > 0) )){
						debug("************************ normal has unfinished task return:" + normalCount + "************************");
						return ;
					}else if(eventstate != EventManager.EventState.NORMAL && failedCount > 0){
						debug("************************ failed has unfinished task return:" + failedCount + " ************************");
						return ;
					}

				try{
					List<Pair<String, String>> eventlist = null;
					if(eventstate == EventManager.EventState.NORMAL){
						// The batch is a copy taken from the head of the shared list. executeTask
						// then removes entries from the shared list without disturbing the loop
						// over the batch.
						eventlist = splitMaxConcurrentEventlist(normalEvents);
					}else{
						eventlist = splitMaxConcurrentEventlist(failedEvents);
					}
					debug("************************  execute task on:"+eventstate+" size:"+eventlist.size()+"  eventTask:"+eventTask+" ************************");
					// The count is set in the constructor before start(), so a timer tick that
					// arrives during the batch already sees a count above 0.
					eventTask = new EventTask(eventstate, eventlist);
					eventTask.start();
					if(eventstate == EventManager.EventState.NORMAL){
						mNormalTask = eventTask;
					}else{
						mFailedTask = eventTask;
					}
					
				}catch(Throwable e){
					e.printStackTrace();
				}

			}
		}

		/**
		 * 获取一次上报的最大任务数据(最多30条)
		 * @param allevents         线程任务参数
		 * @return                  返回异步上报的数据
		 */
		
		private List<Pair<String, String>> splitMaxConcurrentEventlist(List<Pair<String, String>> allevents ){
			// With 45 queued events the batch holds the first 30, and the other 15 wait for a
			// later tick. With 12 events all 12 are copied.
			List<Pair<String, String>> eventlist = null;
			try{
				if( (allevents != null && allevents.size() > 30)){
					eventlist = new ArrayList<Pair<String, String>>(allevents.subList(0, 30));
				}else{
					eventlist = new ArrayList<Pair<String, String>>(allevents);
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
			return eventlist;
		}
		
		
		/**
		 * ReentrantLock only lets its owner unlock. This must therefore be called on the thread
		 * that constructed MzSiteCore, and only once, to match the single lock() in the
		 * constructor.
		 */
		public void startUnlock(){
			mStartLock.unlock();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Once startUnlock has run, the lock is free. Each message takes and releases it, and
			// the finally block releases it even when a handler throws.
			mStartLock.lock();
			try{

				switch (msg.what) {
					case MESSAGE_DOACTIVITE : 							//活跃上报
						initLocalEvent();
						break;
					case MESSAGE_CUSTOMEVENT: 							//开发者自定义上报
						Bundle bundle = (Bundle) msg.obj;
						handlerCustomEvent(bundle);
						break;
					case MESSAGE_USERPROFILE: 					        //用户属性标签
						JSONObject profile = (JSONObject) msg.obj;
						handlerUserProfile(profile);
						break;
				}
			}catch(Throwable e){
				return;
			}finally{
				mStartLock.unlock();
			}
		}

		/**
		 * 用户属性标签上传所有数据
		 * @param profile       用户画像
		 */
		private void handlerUserProfile(JSONObject profile){
			// Profiles merge when the ids match. With stored {"id":"u1","a":"x"} and new
			// {"id":"u1","b":"y"}, the result is {"id":"u1","a":"x","b":"y"}. A different id
			// replaces the stored profile entirely.
			try{
				String userinfos = mStoreManager.getUserIdentifiers();
				if(TextUtils.isEmpty(userinfos)){

					mStoreManager.setUserIdentifiers(profile.toString());        //保存用户的属性信息
				}else{
					String newId = profile.getString("id");
					String oldId = "";
					JSONObject oldinfos = null;
					// If the stored text is not valid JSON, the store is cleared and oldId stays
					// "". A non-empty new id then takes the replace branch.
					try{
						oldinfos = new JSONObject(userinfos);
						oldId = oldinfos.getString("id");
					}catch(Throwable e){
						e.printStackTrace();
						mStoreManager.clearUserIdentifiers();
					}
					if(oldId.equals(newId)){
						Iterator<String> keysets = profile.keys();
						while (keysets.hasNext()) {
							String key = keysets.next();
							String prop = String.valueOf(profile.get(key));
							// Each merged value is stored as a string. Values whose string form is
							// empty do not overwrite the old ones.
							if(!TextUtils.isEmpty(prop)){
								oldinfos.put(key, prop);
							}
						}
						mStoreManager.setUserIdentifiers(oldinfos.toString());
					}else{
						mStoreManager.clearUserIdentifiers();
						mStoreManager.setUserIdentifiers(profile.toString());
					}
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}

		/**
		 * 开发者自定义事件
		 * @param bundle            自定义参数
		 */
		private void handlerCustomEvent(Bundle bundle){
			try {
				Log.i("MzSiteSDK", "处理开发者自定义的事件");
				String eventname = bundle.getString("t", "");
				String eventlabel = bundle.getString("eventlabel", "");
				String eventtype = bundle.getString("eventtype", "");          //高级事件参数

				// buildEventData parses eventlabel as a JSON object. A label that does not parse
				// makes it return an empty string, and the event is then skipped. An event with no
				// label is sent without label fields.
				String ctmevent = buildEventData(eventname,eventlabel,false,eventtype);
				String expire = encodeEventExpire(System.currentTimeMillis());
				if (!TextUtils.isEmpty(ctmevent)) {
					// The event is written to the normal store before it joins the list, so it
					// survives a restart even if the upload never runs.
					mEventManager.saveEvent2Store(EventManager.EventState.NORMAL,ctmevent, expire);

					normalEvents.add(new Pair<String, String>(ctmevent, expire));
				}
				// This tries an upload right away instead of waiting for the next 15-second tick.
				// The same guards still apply.
				handlerTaskQueue(mNormalTask, EventManager.EventState.NORMAL);
			} catch (Throwable e) {
				
			}
		}

		/**
		 * 加载本地缓存事件并启动定时上报
		 */
		private void initLocalEvent(){
			try {
				// The store maps event string to expire string, so each stored event text appears
				// at most once per state.
				Map<String,String> normalsets = mEventManager.getAllEvents(EventManager.EventState.NORMAL);
				if(normalsets != null){
					Iterator<Map.Entry<String, String>> iterator = normalsets.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, String> item = iterator.next();
						String event = item.getKey();
						String expire = item.getValue();
						// Entries with an empty event or expire are only logged. They are still
						// queued and handled later. Events queued before the start are already in
						// the list and are not added twice.
						if (TextUtils.isEmpty(event) || TextUtils.isEmpty(expire)) {
							debug("initLocalEvent->normalsets expire:" + expire + "   event:" + event);
						}
						if (!normalEvents.contains(new Pair<String, String>(event, expire)))
							normalEvents.add(new Pair<String, String>(event, expire));
					}
				}

				Map<String,String> failedsets = mEventManager.getAllEvents(EventManager.EventState.FAILED);
				if(failedsets != null){
					Iterator<Map.Entry<String, String>> iterator = failedsets.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, String> item = iterator.next();
						String event = item.getKey();
						String expire = item.getValue();
						if (TextUtils.isEmpty(event) || TextUtils.isEmpty(expire)) {
							debug("initLocalEvent->failedsets expire:" + expire + "   event:" + event);
						}
						if (!failedEvents.contains(new Pair<String, String>(event, expire)))
							failedEvents.add(new Pair<String, String>(event, expire));
					}
				}

				
			} catch (Throwable e) {
				debug("load cache event to list failed:");
			}

			debug("initLocalEvent finished   normalist:"+normalEvents.size()+"  failedlist:"+failedEvents.size());
			// The timers start only after both lists are loaded, so the first batches see the
			// stored events.
			startTaskQueue(true);
		}

		/**
		 * 事件上报任务线程
		 */
		private class EventTask extends Thread {

			/**
			 * Each task handles one batch for a single queue. Its state decides whether events go
			 * straight to executeTask or through judgeEventHasExpired first.
			 */
			private final EventManager.EventState mEventState;
			private final List<Pair<String,String>> eventList;
			private Object syncObjcet = null;
			private  boolean isInterupted = false;
			public EventTask(EventManager.EventState state,List<Pair<String,String>> eventlist) {
				mEventState = state;
				eventList = eventlist;
				int count = eventlist.size();
				if(mEventState == EventManager.EventState.NORMAL){
					normalCount = count;
				}else{
					failedCount = count;
				}
				isInterupted = false;
				syncObjcet = new Object();
			}

			/**
			 * Any call marks the task stopped, empties its batch and zeroes both counters before
			 * returning the thread's real interrupt flag.
			 */
			@Override
			public boolean isInterrupted() {
				isInterupted = true;
				eventList.clear();
				resetStack();
				return super.isInterrupted();
			}

			@Override
			public void run() {
				debug("execute:["+Thread.currentThread().getId()+"]  allist:"+eventList.size()+"  failcount:"+failedCount+"  normalcount:"+normalCount);

				try {

					// executeTask locks the same object again. Intrinsic locks are reentrant, so
					// the nested lock on this thread does not block.
					synchronized(syncObjcet)
					{
						// The size is read on every pass, so clearing eventList ends the loop
						// early.
						for (int i = 0; i < eventList.size(); i++) {
							Pair<String,String> event = eventList.get(i);
							if(isInterupted){
								resetStack();
								debug("EventTask:"+Thread.currentThread()+" has interupted!");
								PrintUtil.printErrorRecord(mContext,  "EXCEPTION","" + Thread.currentThread()+" has interupted!", "EventTask","");
								break;
							}
							debug("prepare to judge and excute task:"+i + "  " +ManagerUtils.string2MD5(event.first) + " ["+event.second+"]  on Queue:"+mEventState);

							if (mEventState == EventManager.EventState.NORMAL) {
								executeTask(event);
							} else {
								judgeEventHasExpired(event);
							}
						}
					}
				} catch (Throwable e) {
						e.printStackTrace();
				}
			}
			
			/**
			 * Called once as each event finishes, whether it is sent, retried, skipped or deleted.
			 * When the count reaches 0, handlerTaskQueue may start the next batch.
			 */
			private void freeStack(){
				if (mEventState == EventManager.EventState.NORMAL) {
					normalCount--;
				} else{
					failedCount--;
				}
			}
			
			private int debugCount(){
				if (mEventState == EventManager.EventState.NORMAL) {
					return normalCount;
				} else{
					return failedCount;
				}
			}
			
			/**
			 * This zeroes both queues' counters, not only this task's.
			 */
			private void resetStack(){
				normalCount = 0;
				failedCount = 0;
			}

			/**
			 * 判断失败事件是否过期,过期则删除,否则按当天重试次数决定是否上报
			 * @param eventask          失败队列任务
			 */
			private void judgeEventHasExpired(Pair<String,String> eventask) {
					try{
					String expire = eventask.second;
					String[] splits = expire.split("#");
					// An empty event, or an expire with fewer than three "#" parts, is replaced.
					// An empty event becomes a JSON object holding errormsg with a fresh expire. A
					// non-empty event must parse as a JSON object, or the inner catch deletes it
					// and counts it done.
					if (TextUtils.isEmpty(eventask.first) || splits == null || splits.length < 3) {
						try{
						debug("judgeEventHasExpired expire legal format:" + expire+ "   event:" + eventask.first);
						JSONObject jsonEvent = null;
						String errorMsg = null;
						if (TextUtils.isEmpty(eventask.first)) {
							jsonEvent = new JSONObject();
							errorMsg = "judgeEventHasExpired event legal format:"+  eventask.first;

						} else {
							jsonEvent =  new JSONObject(eventask.first);
							errorMsg = "judgeEventHasExpired expire legal format:"+  eventask.second;
						}
						jsonEvent.put("errormsg", errorMsg);
						mEventManager.deleteEvent(EventManager.EventState.FAILED,eventask.first);
						failedEvents.remove(eventask);
						PrintUtil.printErrorRecord(mContext, "EXCEPTION", "the event of expire is legal format", eventask.first,eventask.second);
						String errorExpire = encodeEventExpire(System.currentTimeMillis());
						
						eventask = new Pair<String, String>(jsonEvent.toString(), errorExpire);
						mEventManager.saveEvent2Store(EventManager.EventState.FAILED, 	jsonEvent.toString(), errorExpire);
						failedEvents.add(eventask);
						splits = errorExpire.split("#");
						}catch (Throwable e) {
							e.printStackTrace();
							failedEvents.remove(eventask);
							mEventManager.deleteEvent(EventManager.EventState.FAILED,eventask.first);
							freeStack();
							return;
						}
					}

					// The expire parts are the first-queued time, the end of the current retry
					// day, and today's attempt count.
					long start = Long.valueOf(splits[0]);
					long end = Long.valueOf(splits[1]);
					int count = Integer.valueOf(splits[2]);
					long currentime = System.currentTimeMillis();
					// The default lifetime is 604800000 ms, which is 7 days. A remote maxday of
					// "3" gives start + 3 × 86400000 = start + 259200000 ms. An unparsable maxday
					// keeps the 7-day value.
					long lifetimeEnd = start+ 604800000L;
					if(SDKUtil.maxday_argument != null){
						try{
							String value = SDKUtil.maxday_argument.value;
							int maxDay = Integer.parseInt(value);
							lifetimeEnd = start + maxDay * 24L * 60 * 60 * 1000; // 最大时间
						}catch(Throwable e){
							e.printStackTrace();
						}
					}
					if (lifetimeEnd > currentime) {
						// With a count of 10 after the stored day end, the expire resets to
						// start#tonight#1 and the event is sent. With a count of 10 on the same
						// day, it leaves the list but stays in the store. Below 10 it is sent as
						// is.
						if(count  >= 10L){
							if (currentime > end) {

								// Tonight at 23:59:59 becomes the new day end. The current
								// milliseconds stay in place because Calendar.set leaves that
								// field unchanged.
								Calendar mCalendar = Calendar.getInstance();
								int year = mCalendar.get(Calendar.YEAR);
								int month = mCalendar.get(Calendar.MONTH);
								int day = mCalendar.get(Calendar.DAY_OF_MONTH);
								mCalendar.set(year, month, day, 23, 59, 59);
								long dayMax = mCalendar.getTimeInMillis();

								StringBuffer newExpire = new StringBuffer();
								newExpire.append(String.valueOf(start));
								newExpire.append("#");
								newExpire.append(String.valueOf(dayMax));
								newExpire.append("#");
								newExpire.append("1");

								mEventManager.saveEvent2Store(mEventState,eventask.first, newExpire.toString());
								failedEvents.remove(eventask);
								Pair<String,String> secondDayRecord = new Pair<String,String>(eventask.first,newExpire.toString());
								failedEvents.add(secondDayRecord);
								executeTask(secondDayRecord);
							} else {
								failedEvents.remove(eventask);
								freeStack();
								debugE("has failed one day limit,this record:"+ManagerUtils.string2MD5(eventask.first)+"[" +eventask.second+"]  will not execute,until next day:"+failedEvents.size());
							}
						}else{
							executeTask(eventask);
						}
					} else {
						// Records past their lifetime are removed from both the list and the
						// store, so they are never loaded again.
						debugE("this record:"+ManagerUtils.string2MD5(eventask.first)+"[" +eventask.second+"] has invalided,delete it");
						failedEvents.remove(eventask);
						mEventManager.deleteEvent(mEventState,eventask.first);
						freeStack();
						PrintUtil.printErrorRecord(mContext, "INVALIDED", "record has invalided,delete it ", eventask.first,eventask.second);
						}
					}catch(Throwable e){
							freeStack();
							e.printStackTrace();
					}
			}

			/**
			 * 具体任务执行上报和成功回调
			 * @param eventask
             */
			private synchronized void executeTask(Pair<String,String> eventask) {
				try{
					synchronized(syncObjcet)
					{
						// On success the event is removed from the store and from its list. On
						// failure, normal events move to the failed store and list with their
						// expire unchanged, still at count 0.
						boolean successed = HttpURLRequest.performRequest(HttpConfig.getTrackServerURL(),eventask.first,HttpConfig.getSSLSocketFactory());
						debug(mEventState+" task:"+ManagerUtils.string2MD5(eventask.first) + "["+eventask.second+"]  index:"+debugCount()+"  response:"+successed);
						if (successed) {

							mEventManager.deleteEvent(mEventState,eventask.first);
							if(mEventState == EventManager.EventState.NORMAL){
								normalEvents.remove(eventask);
							}else{
								failedEvents.remove(eventask);
							}
							LOG.i("MzSiteSDK","event:"+ ManagerUtils.string2MD5(eventask.first)+" uploaded success.");
							BaomaoUtil.sendMsg(eventask);
						} else {
							LOG.w("MZCoreSDK","event:"+ManagerUtils.string2MD5(eventask.first) +" uploaded failed!");
							if(TextUtils.isEmpty(eventask.first) || TextUtils.isEmpty(eventask.second)){
								debug("executeTask failed expire:" + eventask.second+ "   event:" + eventask.first);

							}
							if (mEventState == EventManager.EventState.NORMAL) {
								mEventManager.deleteEvent(EventManager.EventState.NORMAL,eventask.first);
								mEventManager.saveEvent2Store(EventManager.EventState.FAILED,
										eventask.first, eventask.second);
								normalEvents.remove(eventask);
								failedEvents.add(eventask);
								debug(mEventState+"  task:"+ManagerUtils.string2MD5(eventask.first) + "["+eventask.second+"]  index:"+debugCount()+" flush failed, remove from normal list and cache to fail list");
							} else {
								// A failed retry raises the count. "s#e#3" becomes "s#e#4" and is
								// saved under the same event. "s#e#10" would become 11, which is
								// over 10, so it leaves only the list and keeps count 10 in the
								// store until judgeEventHasExpired resets it on a later day.
								String[] splits = eventask.second.split("#");
								int updateCount = 0;
								if(splits != null && splits.length > 2)
								{
									updateCount = Integer.valueOf(splits[2]);
									updateCount++;
									if(updateCount <= 10L){
										failedEvents.remove(eventask);
										StringBuffer updateExpire = new StringBuffer();
										updateExpire = new StringBuffer();
										updateExpire.append(splits[0]);
										updateExpire.append("#");
										updateExpire.append(splits[1]);
										updateExpire.append("#");
										updateExpire.append(String.valueOf(updateCount));

										mEventManager.saveEvent2Store(mEventState,eventask.first, updateExpire.toString());
										Pair<String,String> updateTask = new Pair<String,String>(eventask.first,updateExpire.toString());
										failedEvents.add(updateTask);
										debug(mEventState+"  task:"+ManagerUtils.string2MD5(eventask.first) + "["+eventask.second+"]  index:"+debugCount()+" flush failed,update expire data:"+updateExpire.toString()+"  filelistCount:"+failedEvents.size());
									}else{
										failedEvents.remove(eventask);
										debug(mEventState+"  task:"+ManagerUtils.string2MD5(eventask.first) + "["+eventask.second+"]  index:"+debugCount()+" has beyond current day limit,today don`t try send :"+failedEvents.size());
									}
								}else{
									// An expire without three parts is dropped from the list only,
									// and the store entry is left as it was.
									failedEvents.remove(eventask);
									debug(mEventState+"  task:"+ManagerUtils.string2MD5(eventask.first) + "["+eventask.second+"]  index:"+debugCount()+" invalid data format");
									PrintUtil.printErrorRecord(mContext, "EXCEPTION", "this record  has beyond retry day and count", eventask.first,eventask.second);
									debug("executeTask failed invalid data format:" + eventask.second+ "   event:" + eventask.first);
								}
							}
						}
					}

				} catch (Throwable e) {
					LOG.e("MzSiteSDK","upload Throwable:"+e.getMessage());
				}
				// This runs after the try, so the event is counted done even when the upload
				// throws.
				freeStack();
			}
		}

		/**
		 * 生成事件有效期: 开始时间#当天结束时间#重试次数
		 * @param startime          时间戳
		 * @return                  返回事件有效期
		 */
		private String encodeEventExpire(long startime) {
			// The day end always comes from the current clock, whatever startime is passed. The
			// count always starts at "0", giving "startime#tonight 23:59:59#0".
			StringBuffer sb = new StringBuffer();
			try {

				Calendar mCalendar = Calendar.getInstance();
				int year = mCalendar.get(Calendar.YEAR);
				int month = mCalendar.get(Calendar.MONTH);
				int day = mCalendar.get(Calendar.DAY_OF_MONTH);
				mCalendar.set(year, month, day, 23, 59, 59);
				long daymax = mCalendar.getTimeInMillis();
				
				sb.append(String.valueOf(startime));
				sb.append("#");
				sb.append(String.valueOf(daymax));
				sb.append("#");
				sb.append("0");
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return sb.toString();
		}


		/**
		 * 构建上报数据，连接字符串
		 * DATA MODEL DEF:
		 * tid       站点ID
		 * t	     事件名称
		 * inst      安装标识
		 * lt        固定为3
		 * dt        页面URL
		 * ni        pageview、event为0，其他为1
		 *
		 * 手机设备信息
		 * sr 	     屏幕分辨率
		 * ul        语言
		 * imei      IMEI
		 * adid      ADID
		 * oaid      OAID
		 * cid       CID
		 * pkid      渠道名称
		 * brand     手机品牌
		 * mdm       手机型号
		 * appv      APP版本
		 * mo        系统类型
		 * mov       系统版本
		 * net       网络连接类型
		 *
		 * 事件参数(eventtype为4): ec ea el ev
		 * 自定义维度和指标(eventtype为5): cd cm caid cal cav
		 * 透传参数: mzc mzs sc dpl
		 * z         请求时间(秒)
		 * sdkv      SDK版本
		 */
		private String buildEventData(final String eventname,final String eventlabel, boolean isSysEvent,String eventtype) {
			// The result has the form "tid=…&t=…&…", with values passed through encodingUTF8. An
			// empty string tells callers to skip the event.
			JSONObject json = null;
			StringBuffer eventdata = new StringBuffer();
			try {
				if(!TextUtils.isEmpty(eventlabel)){
					// A label that is not a JSON object throws here. The outer catch then returns
					// the still-empty buffer.
					json = new JSONObject(eventlabel);
				}
				String ch = HttpConfig.getChannelId();
				if (!DeviceInfoUtil.isNumeric(mSiteId)) {
					LOG.e("MzSiteSDK", "站点ID非法，请检查输入的ID是否正确！");
					return "";
				}

				//站点ID
				if(mSiteId.contains("-")){
					eventdata.append("tid");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(mSiteId));
				}else{
					eventdata.append("tid");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8("dc-" + mSiteId).trim());
				}
				// parseSDK is called before the SDKUtil argument fields are read below for imei,
				// adid and oaid.
				SDK xmlConfigSdk = SdkConfigUpdateUtil.getSdk(mContext);
				SDKUtil.parseSDK(xmlConfigSdk);

				//事件类型
				boolean isCustomInit = "init".equals(eventname)&& !isSysEvent;
				if (isCustomInit) {
					eventdata.append("&");
					eventdata.append("t");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(eventname));
					eventdata.append("&");
					eventdata.append("inst");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8("0"));// 自定义事件
				} else {
					eventdata.append("&");
					eventdata.append("t");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(eventname));
				}

				boolean isInstallEvent = isSysEvent && eventname.equals(SysEvent.JICEAPPSTART.toString());
				if (isInstallEvent) {
					eventdata.append("&");
					eventdata.append("inst");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(isInstall));
				}

				eventdata.append("&");
				eventdata.append("lt");
				eventdata.append("=");
				eventdata.append(CommonUtil.encodingUTF8("3"));

				//URL地址
				if(json != null && !TextUtils.isEmpty(json.toString())){
					String dt = json.optString("dt");
					if(!TextUtils.isEmpty(dt)){
						eventdata.append("&");
						eventdata.append("dt");
						eventdata.append("=");
						eventdata.append(CommonUtil.encodingUTF8(dt));
					}
				}

				// ni is 0 only for the event names "pageview" and "event"; every other name sends
				// 1.
				if("pageview".equals(eventname) || "event".equals(eventname)){
					eventdata.append("&");
					eventdata.append("ni");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8("0"));
				}else{
					eventdata.append("&");
					eventdata.append("ni");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8("1"));
				}

				// 屏幕分辨率
				eventdata.append("&");
				eventdata.append("sr");
				eventdata.append("=");
				eventdata.append(CommonUtil.encodingUTF8(DeviceInfoUtil.getScreenPixels(mContext)));

				//设备语言
				eventdata.append("&");
				eventdata.append("ul");
				eventdata.append("=");
				eventdata.append(CommonUtil.encodingUTF8(DeviceInfoUtil.getLocale()+""));

				// IMEI
				String imei = DeviceInfoUtil.getImei(mContext);
				if (!TextUtils.isEmpty(imei)) {
					// The IMEI is sent when no remote argument exists or when that argument marks
					// it required. The same rule applies to ADID and OAID below.
					if(SDKUtil.imei_argument == null || SDKUtil.imei_argument.isRequired){
						eventdata.append("&");
						eventdata.append("imei");
						eventdata.append("=");
						eventdata.append(CommonUtil.encodingUTF8(imei));
					}else{
						LOG.i("MzSiteSDK","远程配置：IMEI是否上传:"+SDKUtil.imei_argument.isRequired);
					}
				}
				// ADID and OAID sit in their own try blocks, so a failure there skips only that
				// field and the rest of the string is still built.
				try {
					// ADID
					String adid = DeviceInfoUtil.getAdid(mContext);
					if (!TextUtils.isEmpty(adid)) {
						if(SDKUtil.adid_argument == null || SDKUtil.adid_argument.isRequired){
							eventdata.append("&");
							eventdata.append("adid");
							eventdata.append("=");
							eventdata.append(CommonUtil.encodingUTF8(adid));
						}
					}
				}catch (Throwable e){
						LOG.i("MzSiteSDK","ADID拼接数据异常:"+e.getMessage());
				}

				try {
					// OAID
					String oaid = DeviceInfoUtil.getOaid(mContext);
					if (!TextUtils.isEmpty(oaid)) {
						if (SDKUtil.oaid_argument == null || SDKUtil.oaid_argument.isRequired) {
							eventdata.append("&");
							eventdata.append("oaid");
							eventdata.append("=");
							eventdata.append(CommonUtil.encodingUTF8(oaid));
						}
					}
				}catch (Throwable e){
							LOG.i("MzSiteSDK","OAID拼接数据异常:"+e.getMessage());
				}

				// Cid
				String cid = DeviceInfoUtil.generateCid(mContext);
				if (!TextUtils.isEmpty(cid)) {
					eventdata.append("&");
					eventdata.append("cid");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(cid));
				}

				// 渠道名称
				if(!TextUtils.isEmpty(ch)){
					eventdata.append("&");
					eventdata.append("pkid");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(ch));
				}

				// 手机品牌
				String brand = DeviceInfoUtil.getFactoryBrandName();
				if (!TextUtils.isEmpty(brand)) {
					eventdata.append("&");
					eventdata.append("brand");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(brand));
				}

				//  手机型号
				String model = DeviceInfoUtil.getDevice();
				if (!TextUtils.isEmpty(model)) {
					eventdata.append("&");
					eventdata.append("mdm");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(model));
				}

				// APP 版本
				String appv = DeviceInfoUtil.getAppVersion(mContext);
				if (!TextUtils.isEmpty(appv)) {
					eventdata.append("&");
					eventdata.append("appv");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(appv));
				}

				// 系统类型
				eventdata.append("&");
				eventdata.append("mo");
				eventdata.append("=");
				eventdata.append(CommonUtil.encodingUTF8("android"));


				// 系统版本号
				String osv = DeviceInfoUtil.getOSVersion();
				if (!TextUtils.isEmpty(osv)) {
					eventdata.append("&");
					eventdata.append("mov");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(osv));
				}

				// 网络类型
				String nettype = DeviceInfoUtil.getCurrentNetType(mContext);
				if (!TextUtils.isEmpty(nettype)) {
					eventdata.append("&");
					eventdata.append("net");
					eventdata.append("=");
					eventdata.append(CommonUtil.encodingUTF8(nettype));
				}

				//事件分类参数
				if(json != null && !TextUtils.isEmpty(json.toString())){
					//事件上报
					if("4".equals(eventtype)){
						String ec = json.optString("ec");
						if (!TextUtils.isEmpty(ec)) {
							eventdata.append("&");
							eventdata.append("ec");
							eventdata.append("=");
							eventdata.append(CommonUtil.encodingUTF8(ec));
						}
						String ea = json.optString("ea");
						if (!TextUtils.isEmpty(ea)) {
							eventdata.append("&");
							eventdata.append("ea");
							eventdata.append("=");
							eventdata.append(CommonUtil.encodingUTF8(ea));
						}
						String el = json.optString("el");
						if (!TextUtils.isEmpty(el)) {
							eventdata.append("&");
							eventdata.append("el");
							eventdata.append("=");
							eventdata.append(CommonUtil.encodingUTF8(el));
						}
						String ev = json.optString("ev");
						if (!TextUtils.isEmpty(ev)) {
							eventdata.append("&");
							eventdata.append("ev");
							eventdata.append("=");
							eventdata.append(CommonUtil.encodingUTF8(ev));
						}
					}

					//自定义维度与指标
					if("5".equals(eventtype)){
						LinkedList<String> cdlist = new LinkedList<String>();
						LinkedList<String> cmlist = new LinkedList<String>();
						LinkedList<String> callist = new LinkedList<String>();
						LinkedList<String> cavlist = new LinkedList<String>();
						Iterator<String> iterator = json.keys();
						while(iterator.hasNext()){
							String key = iterator.next();
							String value = json.optString(key);

							// Keys are matched by substring. "cd1" joins only the cd list, while a
							// key such as "cdcm" would join both the cd and cm lists.
							if(key.contains("cd")){
								cdlist.add(key+","+value);
							}
							if(key.contains("cm")){
								cmlist.add(key+","+value);
							}
							if(key.contains("cal")){
								callist.add(key+","+value);
							}
							if(key.contains("cav")){
								cavlist.add(key+","+value);
							}
						}

						// With eventtype "5", a label with no cd, cm, cal or cav key rejects the
						// whole event.
						if(cdlist.size() <= 0 && cmlist.size() <= 0 && callist.size() <= 0&& cavlist.size() <= 0){
							LOG.e("MzSiteSDK","高级事件参数维度不能全部为空，请检查传入参数!!!");
							return "";
						}

						if(cdlist.size() > 0){
							// Sorting is by string, so "cd10,x" comes before "cd2,y". A value
							// containing a comma splits into more than two parts, and the entry is
							// left out.
							Collections.sort(cdlist);
							for(int i=0;i < cdlist.size();i++){
								String[] keyValue = cdlist.get(i).split(",");
								if(keyValue.length == 2 && !TextUtils.isEmpty(keyValue[1])){
									eventdata.append("&");
									eventdata.append(keyValue[0]);
									eventdata.append("=");
									eventdata.append(CommonUtil.encodingUTF8(keyValue[1]));
								}
							}
						}

						if(cmlist.size() > 0){
							Collections.sort(cmlist);
							for(int i=0;i < cmlist.size();i++){
								String[] keyValue = cmlist.get(i).split(",");
								if(keyValue.length == 2 && !TextUtils.isEmpty(keyValue[1])){
									eventdata.append("&");
									eventdata.append(keyValue[0]);
									eventdata.append("=");
									eventdata.append(CommonUtil.encodingUTF8(keyValue[1]));
								}
							}
						}

						String caid = json.optString("caid");
						if (!TextUtils.isEmpty(caid)) {
							eventdata.append("&");
							eventdata.append("caid");
							eventdata.append("=");
							eventdata.append(CommonUtil.encodingUTF8(caid));
						}

						if(callist.size() > 0){
							Collections.sort(callist);
							for(int i=0;i < callist.size();i++){
								String[] keyValue = callist.get(i).split(",");
								if(keyValue.length == 2 && !TextUtils.isEmpty(keyValue[1])){
									eventdata.append("&");
									eventdata.append(keyValue[0]);
									eventdata.append("=");
									eventdata.append(CommonUtil.encodingUTF8(keyValue[1]));
								}
							}
						}

						if(cavlist.size() > 0){
							Collections.sort(cavlist);
							for(int i=0;i < cavlist.size();i++){
								String[] keyValue = cavlist.get(i).split(",");
								if(keyValue.length == 2 && !TextUtils.isEmpty(keyValue[1])){
									eventdata.append("&");
									eventdata.append(keyValue[0]);
									eventdata.append("=");
									eventdata.append(CommonUtil.encodingUTF8(keyValue[1]));
								}
							}
						}
					}
				}

				//自定义上传参数
				try{
					// Pass-through keys are appended for any eventtype, even when their value is
					// empty.
					if(json != null){
						Iterator<String> iterator = json.keys();
						while(iterator.hasNext()){
							String key = iterator.next();
							if(StringUtil.isTheSame("mzc", key) || StringUtil.isTheSame("mzs", key)
									|| StringUtil.isTheSame("sc", key)|| StringUtil.isTheSame("dpl", key) ) {
								String value = json.optString(key);
								eventdata.append("&");
								eventdata.append(key);
								eventdata.append("=");
								eventdata.append(CommonUtil.encodingUTF8(value));
							}
						}
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
				/// 请求时间
				long ct = System.currentTimeMillis() / 1000;
				eventdata.append("&");
				eventdata.append("z");
				eventdata.append("=");
				eventdata.append(CommonUtil.encodingUTF8(ct + ""));

				//版本信息
				eventdata.append("&");
				eventdata.append("sdkv");
				eventdata.append("=");
				eventdata.append(CommonUtil.encodingUTF8("bmw_1.0.2"));

			} catch (Throwable e) {
				e.printStackTrace();
				Log.i("MzSiteSDK", "拼接数据异常:" + e.getMessage());
			}

			return eventdata.toString();
		}

	}

	/**
	 * The thread id is appended so lines from the looper, timer, startup and EventTask threads can
	 * be told apart.
	 */
	private void debug(String message){
		try{
			LOG.d("MzSiteSDK",message+" (Thread "+Thread.currentThread().getId()+")");
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * This logs at debug level, the same as debug.
	 */
	private void debugE(String message){
		try{
			LOG.d("MzSiteSDK",message+" (Thread "+Thread.currentThread().getId()+")");
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
}
