/*
 * Works out the order in which to write three thresholds (high, warning, low) so that the device's
 * triple stays strictly high > warning > low after every single write. It starts from the target's
 * current values and repeatedly tries to replace each not-yet-written one with its source value. A
 * replacement is kept only if the mixed triple is still valid, and it is recorded in the result in
 * the order it was accepted. If the source triple itself is invalid, or a whole pass makes no
 * progress, an exception is thrown.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper;

import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.MibObj;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阈值顺序设置类<br>
 * 该类的作用在于保证阈值按照规定两两之间的大小关系进行更改，<br>
 * 如果当前无法修改某个阈值，则将延迟此次修改；若找不到可行的修改顺序则抛出异常<br>
 * 阈值定义的性质通过{@link #isAcceptableThresholds(int, int, int)}来规定
 *
 */
public class ThresholdsSetOrderHelper {
	
	private static Logger logger = LoggerFactory.getLogger(ThresholdsSetOrderHelper.class);
	
	/**
	 * 将阈值按照正确的顺序排列<br>
	 * 在异常抛出的情况下，所有数据都会丢失<br>
	 * 返回map中id的顺序即为修改时的顺序
	 *
	 * @param Hs 源高阈值
	 * @param Ws 源警告阈值
	 * @param Ls 源低阈值
	 * @param Ht 目标高阈值
	 * @param Wt 目标警告阈值
	 * @param Lt 目标低阈值
	 * @return 修改顺序map : ID -> 阈值
	 * @throws ApplicationException 顺序设定中存在死锁情况
	 */
	public static LinkedHashMap<String,Object> sortThresholds(MibObj Hs, MibObj Ws, MibObj Ls, MibObj Ht, MibObj Wt, MibObj Lt) throws ApplicationException {
		// If any argument is null, an empty map is returned and nothing is ordered.
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
		if(Hs==null || Ws==null || Ls==null || Ht==null || Wt==null || Lt==null)
			return result;
		boolean loop = true;
		MibObj[] src = new MibObj[]{Hs,Ws,Ls};
		MibObj[] dst = new MibObj[]{Ht,Wt,Lt};
		if(!ThresholdsSetOrderHelper.isAcceptableThresholds(src)){
			loop = false;
		}
		MibObj temp = null;
		// Example: target 10/8/6, source 5/4/3. Pass 1 accepts only low (10/8/3). Pass 2 accepts
		// warning (10/4/3). Pass 3 accepts high (5/4/3). The resulting order is L, W, H.
		while(loop && !ThresholdsSetOrderHelper.isCheckComplete(src)){
			loop = false;
			for(int i=0; i<src.length; ++i){
				if(src[i]!=null){
					// The shallow clone lets a candidate be tested without changing dst; dst is
					// replaced only when the candidate is accepted.
					MibObj[] current = dst.clone();
					current[i] = src[i];
					temp = current[i];
					if(temp!=null && ThresholdsSetOrderHelper.isAcceptableThresholds(current)){
	                    ThresholdsSetOrderHelper.addToMap(result, temp);
						src[i] = null;
						dst = current;
						loop = true;
					}
				}
			}
		}
		// The leftover source values are added, but the map is lost because the exception follows.
		// temp is the last rejected candidate, or src[0] when the loop never ran because the
		// source triple was invalid.
		if(!loop){
			ThresholdsSetOrderHelper.addToMap(result, src);
            if(temp==null)
				temp = src[0];
			ApplicationException e = new ApplicationException("apperror.threshold.notset", new String[]{temp.getId(), (String) temp.getValue()}, "");
			logger.info(e.getErrorMessage());
            throw e;
		}else{
			return result;
		}
	}
	
	private static void addToMap(LinkedHashMap<String, Object> map, MibObj mib){
		if(map!=null && mib!=null)
			map.put(mib.getId(), mib.getValue());
	}
	
	private static void addToMap(LinkedHashMap<String, Object> map, MibObj[] mibs){
		if(mibs!=null)
            for(MibObj mib:mibs)
            	ThresholdsSetOrderHelper.addToMap(map, mib);
	}
	
	/**
	 * Returns true once every slot has been written (nulled out); it also returns true for an
	 * empty array.
	 */
	private static boolean isCheckComplete(MibObj[] mibs){
		boolean result = true;
        for(MibObj mib:mibs){
            if(mib!=null){
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Requires exactly three non-null entries in high, warning, low order.
	 */
	private static boolean isAcceptableThresholds(MibObj[] mibs){
		if(mibs==null || mibs.length!=3 || mibs[0]==null || mibs[1]==null || mibs[2]==null)
			return false;
        return isAcceptableThresholds(ThresholdsSetOrderHelper.getIntByObj(mibs[0].getValue()), ThresholdsSetOrderHelper.getIntByObj(mibs[1].getValue()), ThresholdsSetOrderHelper.getIntByObj(mibs[2].getValue())); 
	}
	
	/**
	 * 对于阈值的性质规定：
	 * <li>满足 <code>高阈值>警告阈值>低阈值</code>
	 * <li>相等的阈值被视作错误阈值
	 *
	 * @param h 高阈值
	 * @param w 警告阈值
	 * @param l 低阈值
	 * @return 该组阈值设定是否可接受
	 */
	public static boolean isAcceptableThresholds(int h, int w, int l){
        // Equal values fail, so 10/10/5 is rejected.
        return h > w && w > l;
	}
	
	private static int getIntByObj(Object obj){
        // Each value must be a String holding a decimal integer; otherwise a ClassCastException or
        // NumberFormatException is thrown.
        return Integer.parseInt((String) obj);
	}

}
