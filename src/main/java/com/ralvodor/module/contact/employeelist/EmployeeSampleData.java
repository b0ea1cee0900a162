/*
 * Builds five placeholder employees, numbered 0 to 4, with a photo, name and identity set, for
 * display without loaded data.
 */
package com.ralvodor.module.contact.employeelist;

import com.ralvodor.sharelibrary.bean.EmployeeListBean;

import java.util.ArrayList;
import java.util.List;

public class EmployeeSampleData {

    public static List<EmployeeListBean.EmployeeItemBean> buildSampleEmployees(){
        List<EmployeeListBean.EmployeeItemBean> employees = new ArrayList<>();
        // Every entry shares one photo; only the index suffix on name and identity differs. The
        // other fields stay at their defaults.
        for (int i = 0; i < 5; i++) {
            EmployeeListBean.EmployeeItemBean bean = new EmployeeListBean.EmployeeItemBean();
            bean.photo = "http://pics.example/pics/837f07c02000e391cc8e5d729afccc9b.jpg";
            bean.name = "示例老师"+i;
            bean.identity ="职务名称"+i;
            employees.add(bean);
        }
        return employees;
    }
}
