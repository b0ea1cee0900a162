import sys, re
T = {
 'core': 'com/ralvodor/{util,constants,bean,parseBean,event,base,multitype,mvp_base,ad,crash,adapter},mvp,pull,com/lantemex,com/mirirex,com/bm,com/bumptech,com/nineoldandroids',
 'core-http': 'com/ralvodor/{http,logger,tracker,performance,patch,loaddex,reqkey,callback,stub,window,receiver,app,speech,upload,igexin},app',
 'ui-shared': 'com/ralvodor/{sharelibrary,view,dialog,notification,skinchange,link,share,permission}',
 'chat': 'com/ralvodor/{chat,helper,homepage,im,ovkeepalive},easemob,com/ralvodor/module/chatting',
 'home': 'com/ralvodor/{drawable,fragment,viewopt,timeline,publish,mediathum,bigimage,crop},com/ralvodor/module/{home,classchat}',
 'teacher': 'com/ralvodor/teacher,com/ralvodor/web,src',
 'people': 'com/ralvodor/module/{contact,share,babymgmt,kinder,messagemonitor}',
 'account': 'com/ralvodor/hidden,com/ralvodor/module/{login,splash,setting,guide,base,changeicon,notice,serviceaccount,floattools}',
 'discover': 'com/ralvodor/community,com/ralvodor/activity,com/ralvodor/module/{discovery,habit,beiliao_point,creditmall,freecall,kuaixin,story}',
 'media-money': 'com/ralvodor/{livestream,liveplayer,video,uploadvideo,wallet,pay,pdf},com/ralvodor/module/live',
}
pref = []
for part, spec in T.items():
    for item in re.findall(r'[^,{]+(?:\{[^}]*\})?', spec):
        m = re.match(r'(.*)\{(.*)\}', item)
        if m:
            for s in m.group(2).split(','): pref.append((m.group(1) + s + '/', part))
        else: pref.append((item + '/', part))
pref.sort(key=lambda x: -len(x[0]))
def part(path):
    for p, n in pref:
        if path.startswith(p): return n
    return None
if __name__ == '__main__':
    for line in sys.stdin:
        f = line.strip(); print(part(f) or 'NONE', f)
