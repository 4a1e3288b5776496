/*
 * Subclass of the commons-lang3 ArrayUtils, so its static helpers are reachable from this package
 * without adding any of its own. main only demonstrates them: each call's result is discarded, and
 * the trailing comments record the value it would return. Running it has no effect beyond
 * executing those calls.
 */
package cn.melneria.quickproject.util;

public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {  
     
    public static void main(String[] args) {  
        //检验方法需用法  
        ArrayUtils.toString(new int[]{1,4,2,3}); 
        // Gives "{1,4,2,3}".
        ArrayUtils.toString(new Integer[]{1,4,2,3});  
        ArrayUtils.toString(null, "I'm nothing!");  
        
        ArrayUtils.isEquals(new int[]{1,2,3}, new int[]{1,2,3}); // true  
  
        ArrayUtils.isEquals(new int[]{1,3,2}, new int[]{1,2,3}); // false  
  
        ArrayUtils.isEquals(new int[]{1,2,3,3}, new int[]{1,2,3}); // false  
       
        ArrayUtils.isEquals(new int[]{1,2,3}, new long[]{1,2,3}); // false  
  
        // The Integer 2 and the Long 2L are not equal, so the arrays differ.
        ArrayUtils.isEquals(new Object[]{1,2,3}, new Object[]{1,2L,3}); // false  
  
        ArrayUtils.isEquals(new int[]{1,2,3}, null); //false  
  
        ArrayUtils.isEquals(null, null); //true  
  
        // Each element is a two-item array of key and value, giving a map 1→2, 3→4.
        ArrayUtils.toMap(new Object[]{new Object[]{1, 2}, new Object[]{3, 4}});  
       
        ArrayUtils.toMap(new Integer[][]{{1, 2}, {3, 4}});  
       
        ArrayUtils.clone(new int[]{3, 2, 4});  
  
        // The end index is exclusive: gives {1, 5}.
        ArrayUtils.subarray(new int[]{3, 4, 1, 5, 6}, 2, 4);  
  
        // An end past the length is clamped: gives {1, 5, 6}.
        ArrayUtils.subarray(new int[]{3, 4, 1, 5, 6}, 2, 10);  
        
        ArrayUtils.isSameLength(new Integer[]{1, 3, 5}, new Long[]{2L, 8L, 10L}); // true  
       
        ArrayUtils.getLength(new long[]{1,23,3});  
       
        ArrayUtils.isSameType(new long[]{1L, 3L}, new long[]{8L, 5L, 6L}); // true  
       
        ArrayUtils.isSameType(new int[]{1, 3}, new long[]{8L, 5L, 6L}); // false ，分别为int[]与long[]
  
        int[] c = new int[] { 1, 2, 5};  
        // Reverses in place; c becomes {5, 2, 1}.
        ArrayUtils.reverse(c); 
  
        // 分别为1,3,6,分别在元素中的位置 0 1 2  
        ArrayUtils.indexOf(new int[]{1, 3, 6}, 6); // 检索6-2  
       
        ArrayUtils.indexOf(new int[]{1, 3, 6}, 2); // 检索不到时返回的是-1  
  
        // 以下略  
        ArrayUtils.lastIndexOf(new int[]{1, 3, 6}, 6);  
       
        ArrayUtils.contains(new int[]{3, 1, 2}, 1); //true  
  
        // Integer与Long用equals比较不相等，返回false  
        ArrayUtils.contains(new Object[]{3,1,2}, 1L);  
  
        // 基本类型数组，包装类型数组 相互转换  
        ArrayUtils.toObject(new int[]{1,2});  
      
        // Gives int[]{1, 2}; a null element would throw NullPointerException.
        ArrayUtils.toPrimitive(new Integer[]{new Integer(1), new Integer(2)});  
          
        // 数组为null或长度为0，则返回true  
        ArrayUtils.isEmpty(new int[]{});  
       
        // Length 1, so not empty even though the element is null.
        ArrayUtils.isEmpty(new Object[]{null}); // false  
          
        // 若第一个数组为空则返回第二个数组的副本  
        // 若第一个数组不为空，则将重新申请内存，将两个数组的元素复制到一个新建的数组内返回，源数组内容并没有被改变  
        ArrayUtils.addAll(new int[]{1,3,5}, new int[]{2,4});  
          
        // Returns a new array {1, 3, 5, 4}.
        ArrayUtils.add(new int[]{1,3,5}, 4);  
  
        // Gives {1, 5}.
        ArrayUtils.remove(new int[]{1,3,5}, 1); // 删除下标为1的元素  
  
        // 仅删除第一个匹配项  
        ArrayUtils.removeElement(new int[]{1,3,5}, 3);  
    }  
}
