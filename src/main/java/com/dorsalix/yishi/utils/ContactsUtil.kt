/*
 * Writes, finds and removes device contacts built from MapInfoEntity records, naming each one "A"
 * + storeName + "-KYC" so later calls can recognise it. batchAddContact first calls
 * getExportedContacts to read the tagged contacts already on the device. It skips records whose
 * name or phone is already there, then sends one raw-contact insert, one name insert and one phone
 * insert per remaining record in a single ContentResolver batch. deleteExportedContacts finds raw
 * contacts by the display-name suffix and deletes them together with their Data rows. isChinese
 * and getCapital are plain string helpers that do not touch contacts.
 */
package com.dorsalix.yishi.utils

import android.annotation.SuppressLint
import android.content.ContentProviderOperation
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.RawContacts
import android.util.Log
import com.dorsalix.yishi.dao.MapInfoEntity
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 批量操作联系人
 */
class ContactsUtil {
    companion object {
        /**
         * 批量添加联系人
         */
        fun batchAddContact(context: Context, data: List<MapInfoEntity>) {
            try {
                var rawContactInsertIndex: Int//联系人中的id
                var flag: Boolean
                //批量操作对象
                var operation: ContentProviderOperation
                //批量添加的时候一定要记得调用withYieldAllowed(true)
                val operationList = ArrayList<ContentProviderOperation>()
                // Read once before the loop, so each record in data is compared only with contacts
                // already on the device, never with other records in the same list.
                val contacts: List<MapInfoEntity>? = getExportedContacts(context)

                if (!contacts.isNullOrEmpty()) {
                    Log.v("batchAddContact", contacts.size.toString())
                }

                data.forEach {
                    //判断如果联系人已经存在，则不允许添加，电话号码或姓名相同都属丁已存在
                    flag = false//标识号码是否已经存在，默认为false,即号码不存在
                    if (!contacts.isNullOrEmpty()) {
                        contacts.forEach { contact ->
                            if (contact.storeName.contains("-")) {//带有“-”，截取前半部分（"A" + 名字）
                                val phoneAndName = contact.storeName.split("-")
                                if (phoneAndName[0] == "A" + it.storeName) {
                                    flag = true
                                }
                            }
                            if (contact.phone == it.phone) {//电话号码相同
                                flag = true
                            }
                        }
                    }


                    //flag==true，则中断本次添加，continue，进行下一次添加
                    if (flag) {
                        return@forEach
                    }

                    //新建一个联系人，获取待存入的id
                    rawContactInsertIndex = operationList.size
                    operation =
                        ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue("account_type", null)
                            .withValue("account_name", null)
                            .withYieldAllowed(true)
                            .build()

                    operationList.add(operation)

                    // The stored name is "A" + storeName + "-KYC". The suffix is what getExportedContacts
                    // and deleteExportedContacts match on.
                    operation = ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex
                        )
                        .withValue(
                            ContactsContract.Data.MIMETYPE,
                            "vnd.android.cursor.item/name"
                        )//内容类型
                        .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            "A" + it.storeName + "-KYC"
                        )//联系人名字
                        .withYieldAllowed(true)
                        .build()
                    operationList.add(operation)
                    //添加电话号码
                    operation = ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            rawContactInsertIndex
                        )
                        .withValue(
                            ContactsContract.Data.MIMETYPE,
                            "vnd.android.cursor.item/phone_v2"
                        )//内容类型
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, it.phone)//电话号码
                        .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                        )
                        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "")//电话标签
                        .withYieldAllowed(true)
                        .build()
                    operationList.add(operation)
                }
                // All records go in one batch to the contacts provider authority. If data is empty
                // or every record was skipped, the list is empty. Any exception from the provider
                // is caught below and only printed.
                context.contentResolver.applyBatch("com.android.contacts", operationList)
                //清除提交的内容，方便下一次重新添加
                operationList.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        /**
         * 获取名字中包含“-KYC”的手机联系人
         */
        @SuppressLint("Range")
        fun getExportedContacts(context: Context): List<MapInfoEntity> {
            // Queries the phone-number view, which has one row per number, so a contact with two
            // numbers yields two entries. The name is tested with contains, so "-KYC" anywhere in
            // it counts. A null cursor returns an empty list.
            val contact = ArrayList<MapInfoEntity>()
            //获取ContentResolver对象
            val resolver = context.contentResolver
            //获取待查询数据库的Uri，即联系人的联系数据库
            val phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI

            //从phoneUri这个地址里查询phone的电话号码与联系人的名字
            val cursor = resolver.query(
                phoneUri, arrayOf(
                    Phone.NUMBER, Phone
                        .DISPLAY_NAME
                ), null, null, null
            )

            /**
             * 注意：记得在模拟器运行时，先往模拟器添加联系人，否则在模拟器是无法显示电话的
             * 如何在模拟器中添加联系人
             * 单击模拟器中的Phone，你会看到一些事例数据
             * 按Map键，然后选择Contacts，在弹出的快捷菜单。
             * 单击加号（ +），添加联系人的姓名和号码，然后保存。
             * 重新运行程序就可以看到你输入的联系人名字及电话了
             */

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME))
                    if (!StringUtils.isEmpty(name)) {
                        if (name.contains("-KYC")) {
                            // Only the phone number and display name come from the row; every
                            // other constructor argument is a fixed empty, zero or false value.
                            contact.add(
                                MapInfoEntity(
                                    null,
                                    null,
                                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                                    name,
                                    "",
                                    "",
                                    "",
                                    "",
                                    0,
                                    0.0,
                                    0.0,
                                    false,
                                    false,
                                    false,
                                    false
                                )
                            )
                        }
                    }
                }
            }
            return contact
        }
        /**
         * 删除多余联系人
         */
        fun deleteExportedContacts(context: Context){
            try {
                //实例一个Uri
                var uri = RawContacts.CONTENT_URI
                val resolver = context.contentResolver
                // The selection keeps raw contacts whose primary display name ends in "-KYC", the
                // suffix that batchAddContact appends.
                val cursor = resolver.query(uri, arrayOf(
                    RawContacts._ID),
                    RawContacts.DISPLAY_NAME_PRIMARY + " like '%-KYC'", null, null)
                if (cursor != null) {
                    // Each matched row issues the name-filtered delete and then a delete of the
                    // Data rows with that raw contact id. uri is reassigned to Data.CONTENT_URI
                    // inside the loop and keeps that value on later passes.
                    while (cursor.moveToNext()) {
                        //获取联系人id
                        val rawContactId = cursor.getInt(0)
                        //获取比较
                        resolver.delete(uri, (RawContacts.DISPLAY_NAME_PRIMARY + " like '%-KYC'"), null)
                        uri = ContactsContract.Data.CONTENT_URI
                        //删除data表中该id相关的内容
                        resolver.delete(uri, ContactsContract.Data.RAW_CONTACT_ID + "=?", arrayOf(rawContactId.toString()))
                    }
                }
            }catch (e:Exception){
                // Failures are printed and swallowed, so the caller gets no result either way.
                e.printStackTrace()
            }
        }

        /**
         * 判断是否包含中文
         */
        fun isChinese(str: String): Boolean {
            // Tests for any character in U+4E00 to U+9FA5, the main block of common CJK
            // ideographs. find() returns true on the first match, so "abc中" gives true and ""
            // gives false.
            val pattern: Pattern =
                Pattern.compile("[\u4e00-\u9fa5]")
            val matcher: Matcher = pattern.matcher(str)
            return matcher.find()
        }

        /*
          补全资本单位
         */
        fun getCapital(capital: String?): String? {
            var capital = capital
            // Example: whatever StringUtils.isEmpty treats as empty returns "". "-" and "--" come
            // back unchanged. "500" becomes "500/万人民币". "500万" or "10/美元" are returned as given,
            // because they already contain 万 or "/".
            if (StringUtils.isEmpty(capital)) {
                return ""
            } else if (capital == "-" || capital == "--") {

            } else if (!capital!!.contains("/") && !capital.contains("人民币") && !capital.contains("万")) {
                capital += "/万人民币"
            }
            return capital
        }

        /**
         * Looks up the aggregate contact id that owns a raw contact. It returns -1 when no row
         * matches or the query throws, and the finally block always closes the cursor.
         */
        private fun getContactId(context: Context, rawContactId: Long): Long {
            var c: Cursor? = null
            try {
                c = context.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    arrayOf(ContactsContract.RawContacts.CONTACT_ID),
                    ContactsContract.RawContacts._ID + "=" + rawContactId, null, null)
                // A null cursor makes c!! throw, and the catch turns that into the -1 result.
                if (c!!.moveToFirst()) {
                    return c.getLong(c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                c?.close()
            }
            return -1
        }
    }
}
