/*
 * Copy-on-write string set with a single shared instance.
 */
package app.env

import java.util.concurrent.CopyOnWriteArraySet

class HostWhiteList:CopyOnWriteArraySet<String>(){
    companion object{
        val instance = HostWhiteList()
    }
}
