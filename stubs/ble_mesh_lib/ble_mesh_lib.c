/*
 * STAND-IN, NOT PROJECT CODE: a plain replacement for the device's native Bluetooth mesh stack
 * (libble_mesh_lib, which cannot be had), so that Mesh.init_mesh can load it in Robolectric runs.
 * It implements every native method adk_low declares (and MeshMessageQueue's hand-back), with no
 * radio and no cryptography: it hands out key indices and addresses, keeps the keys, a device
 * database, each node's configuration and the model states, and answers the way a device would.
 *
 * Persistence: all records live in one pstore row (StorageCallbackNative, handle 1); key bytes go
 * to keystorage (type 0 net / 1 app / 2 dev, index, 0) as 32 bytes: current key, previous key.
 * Both are read back by mesh_provisioner_init.
 *
 * Deferred answers: an answer the Java side expects after the call returns (configuration
 * callbacks, model statuses, proxy filter results, IV and key refresh events) is kept here and
 * scheduled with MessageQueueCallbackNative.mesh_platform_message_schedule(id, 0, 0); the Java
 * queue hands it back through MeshMessageQueue.mesh_platform_message_handle(id, param), and only
 * then the callback runs. A configuration request returns that id; ..._client_cancel(id) drops it.
 *
 * GATT exchange with a device (all bytes hex; stack writes go out through
 * ConnectionCallbackNative.mesh_platform_gatt_send to the Data In characteristic, the device's
 * notifications on Data Out come in through ConnectionNative.mesh_gatt_event(handle, DATA, bytes)).
 * Provisioning (service 1827, Data In 2ADB, Data Out 2ADC); every PDU starts with the proxy PDU
 * header 03 (provisioning PDU), then the provisioning PDU type:
 *   1. provision_device[_with_address] -> session_start(uuid), gatt_connect(handle, PROVISIONING);
 *      the device subscribes and Java reports CONNECTED.
 *   2. stack  -> device  Invite        03 00 AT          AT: attention timer (0 when not given)
 *   3. device -> stack   Capabilities  03 01 NE [OB]     NE: number of elements (0 taken as 1;
 *                                                        the caller's count wins if it gave one);
 *                                                        OB bit0 static OOB, bit1 OOB public key
 *   4. if OB bit1 and the provisioner allows an OOB public key: cb_mesh_prov_prv_oob_pkey_request,
 *      wait for mesh_provisioner_oob_pkey; if OB bit0 and the auth methods allow static OOB (bit
 *      0x02): cb_mesh_prov_prv_oob_auth_request, wait for mesh_provisioner_oob_auth. No GATT.
 *   5. stack  -> device  Data          03 07 NN NN AA AA  net key index, unicast address (big end.;
 *                                                        the caller's, else the next free one)
 *   6. device -> stack   Complete      03 08              or Failed 03 09 EC (EC: error, not 0)
 *   7. the node (address, elements, net key, a new device key) enters the device database and
 *      session_end(uuid, 0) follows. The GATT link stays open; a proxy connection may reuse it.
 *      A Failed PDU or a DISCONNECTED before Complete ends the session with EC or 5.
 * Proxy (service 1828, Data In 2ADD, Data Out 2ADE):
 *   1. mesh_proxy_gatt_connect(handle, cb) -> gatt_connect(handle, PROXY); Java reports CONNECTED.
 *   2. device -> stack   Secure network beacon  01 01 NN NN [II II II II]  (proxy PDU type 01 mesh
 *      beacon, beacon type 01, net key index, IV index if given). The first notification confirms
 *      the link: cb.success(proxy, true). Every such beacon also goes to DeviceCallbackNative when a
 *      DeviceCallback is set. An IV index 2 to 42 above the stack's asks for IV index recovery
 *      (StackIvCallbackNative); if recovery mode is on after that, the stack takes that IV index.
 *   3. mesh_proxy_gatt_close(proxy) -> gatt_close(handle); on DISCONNECTED cb.success(proxy, false).
 *   Nothing else travels over GATT: configuration, models and proxy filters are answered here.
 * Advertising (service data in the scan record): unprovisioned 1827 = device UUID (16) + OOB
 * info (2), read by ConnectableDevice.getUUID; proxy 1828 = 00 NN NN (network, net key index) or
 * 01 AA AA (node identity, unicast address), big endian, matched by the stack's proxy_service_*.
 * A node's composition data is made here too (see configuration_client_dcd), not by the device.
 *
 * Error codes (ApiException and failure(int)): 1 not found, 2 already exists, 3 invalid parameter,
 * 4 no room, 5 wrong state.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PK "com/belrinor/bluetoothmesh/adk_low/"
#define J(c, m) JNIEXPORT JNICALL Java_com_belrinor_bluetoothmesh_adk_1low_##c##_##m
#define CC(m) J(ConfigurationClientNative, mesh_1configuration_1client_1##m)
#define PR(m) J(ProvisionerNative, mesh_1provisioner_1##m)
#define PX(m) J(ProxyNative, mesh_1proxy_1gatt_1##m)
#define ST(m) J(StackNative, mesh_1stack_1##m)
#define SC(m) J(SceneClientNative, mesh_1scene_1client_1##m)
#define SH(m) J(SchedulerClientNative, mesh_1scheduler_1client_1##m)
#define LC(m) J(LightControlClientNative, mesh_1lc_1client_1##m)
#define TM(m) J(TimeClientNative, mesh_1time_1client_1##m)
#define SN(m) J(SensorClientNative, mesh_1sensor_1client_1##m)
#define VN(m) J(VendorClientNative, mesh_1vendor_1model_1##m)
#define KR(m) J(KeyRefreshNative, mesh_1provisioner_1key_1refresh_1##m)
#define CS(m) J(ConfigurationServerNative, mesh_1configuration_1server_1##m)
#define GN(m) J(GenericNative, mesh_1generic_1##m)
#define PL(m) J(PoolNative, m)
#define E JNIEnv *e, jclass cls_
#define A(...) ((jvalue[]) {__VA_ARGS__})
#define I(x) {.i = (x)}
#define Z(x) {.z = (jboolean) !!(x)}
#define L(x) {.l = (x)}
#define OK(cb) defer(e, cb, 0, "success", "()V", NULL)
#define FAIL(cb, c) defer(e, cb, 0, "failure", "(I)V", A(I(c)))
#define NODE Node *n = target(e, dev, net, addr); if (!n) return 0
#define MODEL(el, index) NODE; Mdl *m = mdl(index ? n->addr + el : el, vendor, model, 1); if (!m) return FAIL(cb, E_FULL)

enum { E_NOT_FOUND = 1, E_EXISTS, E_PARAM, E_FULL, E_STATE };
enum { NK = 48, NN = 32, NM = 128, NG = 128, NSV = 16, NVA = 8, NP = 64, NC = 8, VERSION = 1 };
typedef unsigned char u8;
typedef unsigned short u16;
typedef struct { u8 used, type, prev, phase; u16 idx, net; } Key;
typedef struct {
    u8 used, uuid[16], proxy, relay, rcount, rsteps, frnd, ident, beacon, txcount, txsteps, bl,
       hp_count, hp_period, hp_ttl, hs_period, nnet, napp;
    u16 addr, elems, net, dev, hp_dst, hp_feat, hp_net, hs_src, hs_dst, nets[8], apps[8];
} Node;
typedef struct { u8 used, nb, ns, cred, ttl, period, retrans, va[16]; u16 elem, vendor, model, paddr, pkey, binds[8], subs[8]; } Mdl;
typedef struct { u8 used, kind, len, data[16]; u16 addr; } Gst;
typedef struct { u16 id, set; u8 len, v[8]; } Prop;   /* a light control property (set 0) or a sensor setting */
typedef struct {
    u8 used, nsc, sched[16][20], lc[3], nlp, nss, tsub, tunc, tauth, role;
    u16 addr, cur, sc[16], sused;
    short zone, znew; int delta, dnew; long long tai, zchg, dchg;
    Prop lp[8], ss[8];
} Srv;
static struct {
    int version, iv, seq, ivstate, ivrec, ivtest, ttl, lpn;
    u16 own, hs_src, hs_dst; u8 hs_period, varef[NVA], va[NVA][16];
    Key k[NK]; Node n[NN]; Mdl m[NM]; Gst g[NG]; Srv s[NSV];
} S;                                          /* everything persisted */
static u8 kb[NK][32];                         /* key bytes of S.k: current, previous */
static u16 lsig[64], lven[64][2];             /* local composition: SIG models, vendor models */
static u8 hdr[10];
static int nsig, nven, oob_pub, oob_auth;

typedef void (*StepFn)(JNIEnv *, int, int);
typedef struct { int id, tag; unsigned objs; jobject obj; const char *cls, *name, *sig; StepFn fn; jvalue a[10]; } Pend;
static Pend pend[NP];
static int next_id = 1;
typedef struct { int used, handle, prov, st, need, addr, elems, net, attention; u8 uuid[16]; jobject cb; jlong proxy; } Conn;
static Conn conn[NC];
static jlong next_proxy = 1;

/* ---- JNI helpers ---- */
static void throw_api(JNIEnv *e, int code) {
    jclass c = (*e)->FindClass(e, PK "ApiException");
    jmethodID m = c ? (*e)->GetMethodID(e, c, "<init>", "(I)V") : NULL;
    jobject x = m ? (*e)->NewObject(e, c, m, code) : NULL;
    if (x) (*e)->Throw(e, (jthrowable) x);
}

/* Calls a static method (return type r: 'V', 'I' or 'L'); does nothing while an exception is pending. */
static jvalue up(JNIEnv *e, char r, const char *cls, const char *name, const char *sig, ...) {
    jvalue v; va_list ap;
    v.j = 0;
    if ((*e)->ExceptionCheck(e)) return v;
    jclass c = (*e)->FindClass(e, cls);
    jmethodID m = c ? (*e)->GetStaticMethodID(e, c, name, sig) : NULL;
    if (!m) return v;
    va_start(ap, sig);
    if (r == 'I') v.i = (*e)->CallStaticIntMethodV(e, c, m, ap);
    else if (r == 'L') v.l = (*e)->CallStaticObjectMethodV(e, c, m, ap);
    else (*e)->CallStaticVoidMethodV(e, c, m, ap);
    va_end(ap);
    if (!(*e)->ExceptionCheck(e)) (*e)->DeleteLocalRef(e, c);
    return v;
}

static void call(JNIEnv *e, jobject o, const char *name, const char *sig, ...) {
    va_list ap;
    if (!o || (*e)->ExceptionCheck(e)) return;
    jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig);
    if (!m) return;
    va_start(ap, sig);
    (*e)->CallVoidMethodV(e, o, m, ap);
    va_end(ap);
    (*e)->ExceptionCheck(e);
}

static jobject make(JNIEnv *e, const char *cls, const char *sig, ...) {
    va_list ap; jobject o = NULL;
    jclass c = (*e)->FindClass(e, cls);
    jmethodID m = c ? (*e)->GetMethodID(e, c, "<init>", sig) : NULL;
    if (m) { va_start(ap, sig); o = (*e)->NewObjectV(e, c, m, ap); va_end(ap); }
    (*e)->ExceptionCheck(e);
    return o;
}

static jbyteArray barr(JNIEnv *e, const void *p, int n) {
    jbyteArray a = (*e)->NewByteArray(e, n);
    if (a) (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *) p);
    return a;
}

static jintArray iarr(JNIEnv *e, const u16 *v, int n) {
    jint t[16]; int i;
    for (i = 0; i < n; i++) t[i] = v[i];
    jintArray a = (*e)->NewIntArray(e, n);
    if (a) (*e)->SetIntArrayRegion(e, a, 0, n, t);
    return a;
}

/* Copies up to max bytes of a into out; returns the array length, -1 for null. */
static int rd(JNIEnv *e, jbyteArray a, void *out, int max) {
    int n = a ? (*e)->GetArrayLength(e, a) : -1;
    if (n > 0) (*e)->GetByteArrayRegion(e, a, 0, n < max ? n : max, (jbyte *) out);
    return n;
}

static int fld(JNIEnv *e, jobject o, const char *name) {
    return o ? (*e)->GetIntField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name, "I")) : -1;
}

static void rnd(u8 *p, int n) { while (n--) *p++ = (u8) rand(); }

/* ---- persistence ---- */
#define STORE PK "StorageCallbackNative"
static void save(JNIEnv *e) {
    if (!up(e, 'I', STORE, "mesh_platform_pstore_handle_exists", "(I)I", 1).i)
        up(e, 'V', STORE, "mesh_platform_pstore_allocate", "(IIII)V", 1, 1, (int) sizeof S, 1);
    else if (up(e, 'I', STORE, "mesh_platform_pstore_elem_size", "(I)I", 1).i != (int) sizeof S)
        up(e, 'V', STORE, "mesh_platform_pstore_reallocate", "(IIII)V", 1, 1, (int) sizeof S, 1);
    jbyteArray a = barr(e, &S, sizeof S);
    up(e, 'V', STORE, "mesh_platform_pstore_write", "(II[B)V", 1, 0, a);
    (*e)->DeleteLocalRef(e, a);
}

static void savekey(JNIEnv *e, int i) {
    jbyteArray a = barr(e, kb[i], 32);
    up(e, 'V', STORE, "mesh_platform_keystorage_save", "(III[B)V", S.k[i].type, S.k[i].idx, 0, a);
    (*e)->DeleteLocalRef(e, a);
}

static void defaults(void) {
    memset(&S, 0, sizeof S);
    memset(kb, 0, sizeof kb);
    S.version = VERSION; S.own = 1; S.ttl = 5;
}

static void load(JNIEnv *e) {
    int i;
    defaults();
    up(e, 'V', STORE, "mesh_platform_pstore_init", "()V");
    up(e, 'V', STORE, "mesh_platform_keystorage_init", "()V");
    if (up(e, 'I', STORE, "mesh_platform_pstore_handle_exists", "(I)I", 1).i
            && up(e, 'I', STORE, "mesh_platform_pstore_elem_size", "(I)I", 1).i == (int) sizeof S) {
        jbyteArray a = up(e, 'L', STORE, "mesh_platform_pstore_read", "(II)[B", 1, 0).l;
        if (rd(e, a, &S, sizeof S) != (int) sizeof S || S.version != VERSION) defaults();
    }
    for (i = 0; i < NK; i++)
        if (S.k[i].used) {
            jbyteArray a = up(e, 'L', STORE, "mesh_platform_keystorage_load", "(III)[B", S.k[i].type, S.k[i].idx, 0).l;
            rd(e, a, kb[i], 32);
            (*e)->DeleteLocalRef(e, a);
        }
}

/* ---- records ---- */
static int key(int type, int idx) {
    int i;
    for (i = 0; i < NK; i++) if (S.k[i].used && S.k[i].type == type && S.k[i].idx == idx) return i;
    return -1;
}

static int freeidx(int type) { int idx = 0; while (key(type, idx) >= 0) idx++; return idx; }

/* Adds or replaces a key; null key bytes make a random key. Returns its slot, -1 when full. */
static int keyset(JNIEnv *e, int type, int idx, int net, jbyteArray cur, jbyteArray prev) {
    int i = key(type, idx);
    if (i < 0) for (i = 0; i < NK && S.k[i].used; i++);
    if (i >= NK) return -1;
    memset(&S.k[i], 0, sizeof S.k[i]);
    memset(kb[i], 0, 32);
    S.k[i].used = 1; S.k[i].type = type; S.k[i].idx = idx; S.k[i].net = net; S.k[i].prev = prev != NULL;
    if (rd(e, cur, kb[i], 16) < 0) rnd(kb[i], 16);
    rd(e, prev, kb[i] + 16, 16);
    savekey(e, i);
    save(e);
    return i;
}

static Node *node_at(int addr) {
    int i;
    for (i = 0; i < NN; i++) if (S.n[i].used && addr >= S.n[i].addr && addr < S.n[i].addr + S.n[i].elems) return &S.n[i];
    return NULL;
}

static Node *node_uuid(const u8 *u) {
    int i;
    for (i = 0; i < NN; i++) if (S.n[i].used && !memcmp(S.n[i].uuid, u, 16)) return &S.n[i];
    return NULL;
}

static int next_addr(void) {
    int a = S.own + 1, i;
    for (i = 0; i < NN; i++) if (S.n[i].used && S.n[i].addr + S.n[i].elems > a) a = S.n[i].addr + S.n[i].elems;
    return a;
}

static void node_defaults(Node *n) {
    n->proxy = 1; n->relay = 1; n->rcount = 2; n->rsteps = 1; n->frnd = 0; n->ident = 0; n->beacon = 1;
    n->txcount = 2; n->txsteps = 1; n->napp = 0; n->nnet = 1; n->nets[0] = n->net;
    n->hp_dst = n->hp_count = n->hp_period = n->hp_ttl = n->hp_feat = n->hp_net = n->hs_src = n->hs_dst = n->hs_period = 0;
}

/* Drops the models, states and servers of a node's elements; all=1 also drops the node and its device key. */
static void forget(Node *n, int all) {
    int i, lo = n->addr, hi = n->addr + n->elems;
    for (i = 0; i < NM; i++) if (S.m[i].elem >= lo && S.m[i].elem < hi) S.m[i].used = 0;
    for (i = 0; i < NG; i++) if (S.g[i].addr >= lo && S.g[i].addr < hi) S.g[i].used = 0;
    for (i = 0; i < NSV; i++) if (S.s[i].addr >= lo && S.s[i].addr < hi) S.s[i].used = 0;
    if (all) { if ((i = key(2, n->dev)) >= 0) S.k[i].used = 0; memset(n, 0, sizeof *n); }
    else node_defaults(n);
}

/* The node a configuration request goes to; throws "not found" for an unknown node or key. */
static Node *target(JNIEnv *e, int dev, int net, int addr) {
    Node *n = node_at(addr);
    if (!n || n->dev != dev || key(2, dev) < 0 || key(0, net) < 0) { throw_api(e, E_NOT_FOUND); return NULL; }
    return n;
}

static Mdl *mdl(int elem, int vendor, int model, int create) {
    Mdl *f = NULL; int i;
    for (i = 0; i < NM; i++) {
        Mdl *m = &S.m[i];
        if (m->used && m->elem == elem && m->vendor == (u16) vendor && m->model == (u16) model) return m;
        if (!m->used && !f) f = m;
    }
    if (!create || !f) return NULL;
    memset(f, 0, sizeof *f);
    f->used = 1; f->elem = elem; f->vendor = vendor; f->model = model;
    return f;
}

static int deflen(int kind) {
    return kind <= 1 || kind == 7 ? 1 : kind <= 5 || (kind >= 128 && kind <= 131) ? 2 : 8;
}

static Gst *gst(int addr, int kind, int create) {
    Gst *f = NULL; int i;
    for (i = 0; i < NG; i++) {
        if (S.g[i].used && S.g[i].addr == addr && S.g[i].kind == kind) return &S.g[i];
        if (!S.g[i].used && !f) f = &S.g[i];
    }
    if (!create || !f) return NULL;
    memset(f, 0, sizeof *f);
    f->used = 1; f->addr = addr; f->kind = kind; f->len = deflen(kind);
    return f;
}

static Srv *srv(int addr) {
    Srv *f = NULL; int i;
    for (i = 0; i < NSV; i++) {
        if (S.s[i].used && S.s[i].addr == addr) return &S.s[i];
        if (!S.s[i].used && !f) f = &S.s[i];
    }
    if (f) { memset(f, 0, sizeof *f); f->used = 1; f->addr = addr; }
    return f;
}

static int ladd(u16 *l, u8 *n, int v, int max) {
    int i;
    for (i = 0; i < *n; i++) if (l[i] == v) return 0;
    if (*n >= max) return E_FULL;
    l[(*n)++] = v;
    return 0;
}

static int ldel(u16 *l, u8 *n, int v) {
    int i;
    for (i = 0; i < *n; i++) if (l[i] == v) { l[i] = l[--*n]; return 0; }
    return E_NOT_FOUND;
}

static int has(const u16 *l, int n, int v) { while (n--) if (l[n] == v) return 1; return 0; }

static int vhash(const u8 *u) {
    unsigned h = 2166136261u; int i;
    for (i = 0; i < 16; i++) h = (h ^ u[i]) * 16777619u;
    return h & 0x3fff;
}

/* Elements a message to addr reaches: a known unicast element, or the subscribers of a group. */
static int targets(int addr, u16 *out) {
    int n = 0, i, j;
    if (addr < 0x8000) { if (node_at(addr)) out[n++] = addr; return n; }
    for (i = 0; i < NN && addr == 0xffff; i++) if (S.n[i].used) out[n++] = S.n[i].addr;
    for (i = 0; i < NM && n < 32; i++)
        for (j = 0; S.m[i].used && j < S.m[i].ns; j++)
            if (S.m[i].subs[j] == addr && !has(out, n, S.m[i].elem)) { out[n++] = S.m[i].elem; break; }
    return n;
}

/* ---- deferred answers through the platform message queue ---- */
#define QUEUE PK "MessageQueueCallbackNative"
static Pend *pnew(JNIEnv *e, int tag) {
    int i;
    if ((*e)->ExceptionCheck(e)) return NULL;
    for (i = 0; i < NP; i++)
        if (!pend[i].id) {
            memset(&pend[i], 0, sizeof pend[i]);
            pend[i].id = next_id++; pend[i].tag = tag;
            if (next_id > 0x7fff0000) next_id = 1;
            return &pend[i];
        }
    throw_api(e, E_FULL);
    return NULL;
}

/* Schedules obj.name(args), or the static cls.name(args) when obj is null; returns the message id. */
static int defer(JNIEnv *e, jobject obj, const char *cls, const char *name, const char *sig, const jvalue *a) {
    Pend *p = pnew(e, 0); const char *s; int n = 0;
    if (!p) return 0;
    p->obj = obj ? (*e)->NewGlobalRef(e, obj) : NULL; p->cls = cls; p->name = name; p->sig = sig;
    for (s = sig + 1; *s != ')'; n++) {
        int o = *s == '[' || *s == 'L';
        while (*s == '[') s++;
        if (*s == 'L') s = strchr(s, ';');
        s++;
        p->a[n] = a[n];
        if (o && a[n].l) { p->objs |= 1u << n; p->a[n].l = (*e)->NewGlobalRef(e, a[n].l); }
    }
    up(e, 'I', QUEUE, "mesh_platform_message_schedule", "(III)I", p->id, 0, 0);
    return p->id;
}

static int step(JNIEnv *e, StepFn fn, int tag, int x, int y) {
    Pend *p = pnew(e, tag);
    if (!p) return 0;
    p->fn = fn; p->a[0].i = x; p->a[1].i = y;
    up(e, 'I', QUEUE, "mesh_platform_message_schedule", "(III)I", p->id, 0, 0);
    return p->id;
}

static void pfree(JNIEnv *e, Pend *p) {
    int i;
    if (p->obj) (*e)->DeleteGlobalRef(e, p->obj);
    for (i = 0; i < 10; i++) if (p->objs >> i & 1) (*e)->DeleteGlobalRef(e, p->a[i].l);
    memset(p, 0, sizeof *p);
}

static Pend *pfind(int id, int tag) {
    int i;
    for (i = 0; i < NP; i++) if (pend[i].id && (id ? pend[i].id == id : tag && pend[i].tag == tag)) return &pend[i];
    return NULL;
}

static void cancel(JNIEnv *e, Pend *p) {
    int id = p->id;
    pfree(e, p);
    up(e, 'V', QUEUE, "mesh_platform_message_cancel", "(I)V", id);
}

static void deliver(JNIEnv *e, int id) {
    Pend *q = pfind(id, 0), p;
    if (!q) return;
    p = *q;
    memset(q, 0, sizeof *q);
    if (p.fn) p.fn(e, p.a[0].i, p.a[1].i);
    else if (p.obj) {
        jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, p.obj), p.name, p.sig);
        if (m) (*e)->CallVoidMethodA(e, p.obj, m, p.a);
    } else if (p.cls) {
        jclass c = (*e)->FindClass(e, p.cls);
        jmethodID m = c ? (*e)->GetStaticMethodID(e, c, p.name, p.sig) : NULL;
        if (m) (*e)->CallStaticVoidMethodA(e, c, m, p.a);
    }
    (*e)->ExceptionCheck(e);
    pfree(e, &p);
}

JNIEXPORT void JNICALL Java_com_belrinor_bluetoothmesh_adk_internal_message_1queue_MeshMessageQueue_mesh_1platform_1message_1handle(E, jint id, jint param) {
    deliver(e, id);
}

/* ---- mesh, pools ---- */
void J(MeshNative, init_1mesh_1dcd)(E, jbyteArray d) {
    static u8 b[1024]; int i, n;
    for (i = 0; i < NP; i++) if (pend[i].id) pfree(e, &pend[i]);
    for (i = 0; i < NC; i++) { if (conn[i].cb) (*e)->DeleteGlobalRef(e, conn[i].cb); memset(&conn[i], 0, sizeof conn[i]); }
    srand((unsigned) time(NULL));
    /* Mesh.createMeshDCD: 10-byte header, location, SIG count [12], vendor count [13], one pad
     * byte, the SIG model ids from 15, then vendor models (company id, model id) to the end. */
    n = rd(e, d, b, sizeof b);
    if (n > (int) sizeof b) n = sizeof b;
    nsig = nven = 0;
    memcpy(hdr, b, 10);
    for (i = 0; n >= 15 && i < b[12] && i < 64 && 16 + 2 * i < n; i++) lsig[nsig++] = b[15 + 2 * i] | b[16 + 2 * i] << 8;
    for (i = 15 + 2 * nsig; i + 3 < n && nven < 64; i += 4, nven++) {
        lven[nven][0] = b[i] | b[i + 1] << 8;
        lven[nven][1] = b[i + 2] | b[i + 3] << 8;
    }
}

jint PL(bg_1pool_1object_1max)(E) { return 64; }
void PL(bg_1pool_1init)(E, jint max) {}
jlong PL(bg_1pool_1object_1bgbuf)(E) { return 1; }
jint PL(bg_1pool_1bgbuf_1sz)(E) { return 256; }
void PL(bg_1pool_1init_1pool)(E, jlong pool, jint size, jint max, jint flags) {}
void PL(bgbuf_1init)(E) {}

/* ---- provisioner: network, keys, device database ---- */
jint PR(init)(E, jobject config) { load(e); return 1; }
void PR(deinit)(E, jint handle) {}

jint PR(create_1network)(E, jbyteArray k) {
    int idx = freeidx(0);
    if (keyset(e, 0, idx, idx, k, NULL) < 0) throw_api(e, E_FULL);
    return idx;
}

jint PR(create_1appkey)(E, jint net, jbyteArray k) {
    int idx = freeidx(1);
    if (key(0, net) < 0) throw_api(e, E_NOT_FOUND);
    else if (keyset(e, 1, idx, net, k, NULL) < 0) throw_api(e, E_FULL);
    return idx;
}

void PR(initialize_1network)(E, jint addr, jint iv) {
    if (addr < 1 || addr >= 0x8000) { throw_api(e, E_PARAM); return; }
    S.own = addr; S.iv = iv;
    save(e);
}

void PR(set_1oob_1requirements)(E, jint pub, jint auth, jint out, jint in, jint min, jint max) { oob_pub = pub; oob_auth = auth; }
void PR(gatt_1service_1event)(E, jbyteArray uuid, jint oob, jbyteArray addr, jint type) {}

static Node *node_add(JNIEnv *e, const u8 *uuid, int addr, int elems, int net, jbyteArray dk) {
    Node *n = NULL; int i, dev = freeidx(2);
    for (i = 0; i < NN && !n; i++) if (!S.n[i].used) n = &S.n[i];
    if (!n || keyset(e, 2, dev, net, dk, NULL) < 0) return NULL;
    memset(n, 0, sizeof *n);
    n->used = 1; memcpy(n->uuid, uuid, 16); n->addr = addr; n->elems = elems; n->net = net; n->dev = dev;
    node_defaults(n);
    save(e);
    return n;
}

static int overlaps(int addr, int elems) {
    int a;
    for (a = addr; a < addr + (elems > 0 ? elems : 1); a++) if (node_at(a) || a == S.own) return 1;
    return 0;
}

/* Java passes uuid, device key, net key index, address, number of elements. */
void PR(ddb_1add)(E, jbyteArray uuid, jbyteArray dk, jint net, jint addr, jint elems) {
    u8 u[16] = {0};
    if (rd(e, uuid, u, 16) != 16 || addr < 1 || addr >= 0x8000) throw_api(e, E_PARAM);
    else if (node_uuid(u) || overlaps(addr, elems)) throw_api(e, E_EXISTS);
    else if (!node_add(e, u, addr, elems > 0 ? elems : 1, net, dk)) throw_api(e, E_FULL);
}

static jbyteArray devkey(JNIEnv *e, Node *n) {
    static const u8 none[16];
    int i = key(2, n->dev);
    return barr(e, i < 0 ? none : kb[i], 16);
}

static Node *ddb(JNIEnv *e, jbyteArray uuid) {
    u8 u[16] = {0};
    Node *n = rd(e, uuid, u, 16) == 16 ? node_uuid(u) : NULL;
    if (!n) throw_api(e, E_NOT_FOUND);
    return n;
}

void PR(ddb_1delete)(E, jbyteArray uuid) { Node *n = ddb(e, uuid); if (n) { forget(n, 1); save(e); } }
jint PR(ddb_1exists)(E, jbyteArray uuid) { u8 u[16] = {0}; return rd(e, uuid, u, 16) == 16 && node_uuid(u); }
jint PR(ddb_1size)(E) { int i, c = 0; for (i = 0; i < NN; i++) c += S.n[i].used; return c; }

jobject PR(ddb_1get)(E, jbyteArray uuid) {
    Node *n = ddb(e, uuid);
    return n ? make(e, PK "ProvisionerDeviceInfo", "([BIII)V", devkey(e, n), n->net, n->addr, n->elems) : NULL;
}

jobject PR(ddb_1keys_1by_1addr)(E, jint addr) {
    Node *n = node_at(addr);
    if (!n || n->addr != addr) { throw_api(e, E_NOT_FOUND); return NULL; }
    return make(e, PK "ProvisionerDeviceKeys", "([BII)V", devkey(e, n), n->dev, n->net);
}

/* ---- provisioning and proxy over GATT ---- */
#define GATT PK "ConnectionCallbackNative"
#define OOB PK "OOBAuthCallbackNative"
static Conn *conn_by(int handle, jlong proxy) {
    int i;
    for (i = 0; i < NC; i++) if (conn[i].used && (proxy ? conn[i].proxy == proxy : conn[i].handle == handle)) return &conn[i];
    return NULL;
}

static Conn *conn_new(void) {
    int i;
    for (i = 0; i < NC; i++) if (!conn[i].used) { memset(&conn[i], 0, sizeof conn[i]); conn[i].used = 1; return &conn[i]; }
    return NULL;
}

static void gsend(JNIEnv *e, int h, const u8 *d, int n) {
    jbyteArray a = barr(e, d, n);
    up(e, 'V', GATT, "mesh_platform_gatt_send", "(I[B)V", h, a);
    (*e)->DeleteLocalRef(e, a);
}

static void session_end(JNIEnv *e, Conn *c, int status) {
    jbyteArray u = barr(e, c->uuid, 16);
    memset(c, 0, sizeof *c);
    up(e, 'V', PK "DeviceProvisionerCallbackNative", "cb_mesh_prov_prv_session_end", "([BI)V", u, status);
}

/* After Capabilities: ask the app for an OOB public key, then static OOB, then send Data. */
static void prov_next(JNIEnv *e, Conn *c) {
    jbyteArray u = barr(e, c->uuid, 16);
    if (c->need & 1) up(e, 'V', OOB, "cb_mesh_prov_prv_oob_pkey_request", "([BII)V", u, 0, 64);
    else if (c->need & 2) up(e, 'V', OOB, "cb_mesh_prov_prv_oob_auth_request", "([B)V", u);
    else {
        u8 d[] = {3, 7, c->net >> 8, c->net, c->addr >> 8, c->addr};
        c->st = 3;
        gsend(e, c->handle, d, sizeof d);
    }
}

static void provision(JNIEnv *e, int bearer, int h, jbyteArray uuid, int addr, int elems, int attention, int net) {
    u8 u[16] = {0}; Conn *c;
    if (bearer != 1 || rd(e, uuid, u, 16) != 16 || addr < 0 || addr >= 0x8000) { throw_api(e, E_PARAM); return; }
    if (key(0, net) < 0) { throw_api(e, E_NOT_FOUND); return; }
    if (node_uuid(u) || (addr && overlaps(addr, elems))) { throw_api(e, E_EXISTS); return; }
    if (conn_by(h, 0) || !(c = conn_new())) { throw_api(e, E_STATE); return; }
    c->handle = h; c->prov = 1; c->addr = addr; c->elems = elems; c->net = net;
    c->attention = attention < 0 ? 0 : attention > 255 ? 255 : attention;
    memcpy(c->uuid, u, 16);
    up(e, 'V', PK "DeviceProvisionerCallbackNative", "cb_mesh_prov_prv_session_start", "([B)V", uuid);
    up(e, 'V', GATT, "mesh_platform_gatt_connect", "(II)V", h, 1);
}

void J(DeviceProvisionerNative, mesh_1provisioner_1provision_1device)(E, jint bearer, jint h, jbyteArray uuid, jint net) {
    provision(e, bearer, h, uuid, 0, 0, 0, net);
}

void J(DeviceProvisionerNative, mesh_1provisioner_1provision_1device_1with_1address)(E, jint bearer, jint h, jbyteArray uuid, jint addr, jint elems, jint attention, jint net) {
    provision(e, bearer, h, uuid, addr, elems, attention, net);
}

/* Java passes the device UUID first, then the OOB data. */
static void oob_answer(JNIEnv *e, jbyteArray uuid, int bit) {
    u8 u[16] = {0}; int i;
    rd(e, uuid, u, 16);
    for (i = 0; i < NC; i++)
        if (conn[i].used && conn[i].prov && conn[i].st == 2 && (conn[i].need & bit) && !memcmp(conn[i].uuid, u, 16)) {
            conn[i].need &= ~bit;
            prov_next(e, &conn[i]);
            return;
        }
    throw_api(e, E_STATE);
}

void PR(oob_1pkey)(E, jbyteArray uuid, jbyteArray data) { oob_answer(e, uuid, 1); }
void PR(oob_1auth)(E, jbyteArray uuid, jbyteArray data) { oob_answer(e, uuid, 2); }

/* IV index recovery, for a beacon's IV index too far ahead to follow by IV update. */
static void iv_beacon(JNIEnv *e, int iv) {
    if (iv < S.iv + 2 || iv > S.iv + 42 || (*e)->ExceptionCheck(e)) return;
    up(e, 'V', PK "StackIvCallbackNative", "mesh_platform_iv_recovery_needed_event", "(II)V", S.iv, iv);
    if (S.ivrec && !(*e)->ExceptionCheck(e)) { S.iv = iv; S.ivstate = 0; save(e); }
}

void J(ConnectionNative, mesh_1gatt_1event)(E, jint h, jint state, jbyteArray data) {
    Conn *c = conn_by(h, 0); u8 d[32] = {0};
    int n = rd(e, data, d, sizeof d);
    if (!c) return;
    if (state == 1) {                                   /* DISCONNECTED */
        if (c->prov) session_end(e, c, E_STATE);
        else {
            jobject cb = c->cb; jlong p = c->proxy;
            memset(c, 0, sizeof *c);
            call(e, cb, "success", "(JZ)V", p, JNI_FALSE);
            (*e)->DeleteGlobalRef(e, cb);
        }
    } else if (c->prov) {
        if (state == 0 && c->st == 0) {                 /* CONNECTED: Invite */
            u8 inv[] = {3, 0, c->attention};
            c->st = 1;
            gsend(e, h, inv, sizeof inv);
        } else if (state == 2 && n >= 2 && d[0] == 3) {
            if (d[1] == 1 && c->st == 1 && n >= 3) {    /* Capabilities */
                if (!c->elems) c->elems = d[2] ? d[2] : 1;
                if (!c->addr) c->addr = next_addr();
                if (c->addr + c->elems > 0x8000) { session_end(e, c, E_FULL); return; }
                c->need = (n > 3 && (d[3] & 2) && oob_pub ? 1 : 0) | (n > 3 && (d[3] & 1) && (oob_auth & 2) ? 2 : 0);
                c->st = 2;
                prov_next(e, c);
            } else if (d[1] == 8 && c->st == 3) {       /* Complete */
                session_end(e, c, node_add(e, c->uuid, c->addr, c->elems, c->net, NULL) ? 0 : E_FULL);
            } else if (d[1] == 9) {                     /* Failed */
                session_end(e, c, n > 2 && d[2] ? d[2] : E_STATE);
            }
        }
    } else if (state == 2 && n >= 2 && d[0] == 1) {     /* proxy: mesh beacon */
        if (!c->st) { c->st = 1; call(e, c->cb, "success", "(JZ)V", c->proxy, JNI_TRUE); }
        if (d[1] == 1 && n >= 4 && !(*e)->ExceptionCheck(e)) {
            jclass k = (*e)->FindClass(e, PK "DeviceCallbackNative");
            jfieldID f = k ? (*e)->GetStaticFieldID(e, k, "deviceCallback", "L" PK "DeviceCallback;") : NULL;
            if (f && (*e)->GetStaticObjectField(e, k, f))
                up(e, 'V', PK "DeviceCallbackNative", "mesh_device_network_beacon_callback", "(IIII)V", 0, 1, d[2] << 8 | d[3], 0);
        }
        if (d[1] == 1 && n >= 8) iv_beacon(e, (int) ((unsigned) d[4] << 24 | d[5] << 16 | d[6] << 8 | d[7]));
    }
}

void PX(client_1init)(E) {}
void PX(client_1deinit)(E) {}
void PX(server_1init)(E) {}

void PX(connect)(E, jint h, jobject cb) {
    Conn *c = conn_by(h, 0) ? NULL : conn_new();
    if (!c) { FAIL(cb, E_STATE); return; }
    c->handle = h; c->cb = (*e)->NewGlobalRef(e, cb); c->proxy = next_proxy++;
    up(e, 'V', GATT, "mesh_platform_gatt_connect", "(II)V", h, 0);
}

static void filter(JNIEnv *e, jlong p, const char *name) {
    Conn *c = conn_by(0, p);
    if (!c || !c->st) throw_api(e, E_NOT_FOUND);
    else defer(e, NULL, PK "ProxyGattCallbackNative", name, "(JI)V", A({.j = p}, I(0)));
}

void PX(allow)(E, jlong p, jint addr, jint net) { filter(e, p, "allow_cb"); }
void PX(deny)(E, jlong p, jint addr, jint net) { filter(e, p, "deny_cb"); }

void PX(close)(E, jlong p) {
    Conn *c = conn_by(0, p);
    if (!c) throw_api(e, E_NOT_FOUND);
    else up(e, 'V', GATT, "mesh_platform_gatt_close", "(I)V", c->handle);
}

/* ---- configuration client: each node's configuration, answered through the message queue ---- */
#define CB(t) jobject cb
void CC(cancel)(E, jint id) { Pend *p = pfind(id, 0); if (p) cancel(e, p); else throw_api(e, E_NOT_FOUND); }
jint CC(lpn_1timeout)(E) { return S.lpn; }
void CC(lpn_1timeout_1set)(E, jint t) { S.lpn = t; save(e); }

jint CC(appkey_1add)(E, jint dev, jint net, jint addr, jint bound, jint app, CB(AppKey)) {
    NODE;
    if (key(1, app) < 0) { throw_api(e, E_NOT_FOUND); return 0; }
    if (!has(n->nets, n->nnet, bound)) return FAIL(cb, E_NOT_FOUND);
    if (ladd(n->apps, &n->napp, app, 8)) return FAIL(cb, E_FULL);
    save(e);
    return OK(cb);
}

jint CC(appkey_1delete)(E, jint dev, jint net, jint addr, jint bound, jint app, CB(AppKey)) {
    int i; NODE;
    ldel(n->apps, &n->napp, app);
    for (i = 0; i < NM; i++) if (S.m[i].used && node_at(S.m[i].elem) == n) ldel(S.m[i].binds, &S.m[i].nb, app);
    save(e);
    return OK(cb);
}

jint CC(netkey_1add)(E, jint dev, jint net, jint addr, jint added, CB(NetKey)) {
    NODE;
    if (key(0, added) < 0) { throw_api(e, E_NOT_FOUND); return 0; }
    if (ladd(n->nets, &n->nnet, added, 8)) return FAIL(cb, E_FULL);
    save(e);
    return OK(cb);
}

jint CC(netkey_1delete)(E, jint dev, jint net, jint addr, jint deleted, CB(NetKey)) {
    NODE;
    if (n->nnet == 1 && n->nets[0] == deleted) return FAIL(cb, E_STATE);
    ldel(n->nets, &n->nnet, deleted);
    save(e);
    return OK(cb);
}

jint CC(beacon)(E, jint dev, jint net, jint addr, CB(SNB)) { NODE; return defer(e, cb, 0, "success", "(Z)V", A(Z(n->beacon))); }
jint CC(beacon_1set)(E, jint dev, jint net, jint addr, jboolean on, CB(SNB)) { NODE; n->beacon = on; save(e); return defer(e, cb, 0, "success", "(Z)V", A(Z(n->beacon))); }
jint CC(friend)(E, jint dev, jint net, jint addr, CB(FriendStatus)) { NODE; return defer(e, cb, 0, "success", "(Z)V", A(Z(n->frnd == 1))); }
jint CC(friend_1set)(E, jint dev, jint net, jint addr, jint st, CB(FriendStatus)) { NODE; n->frnd = st; save(e); return defer(e, cb, 0, "success", "(Z)V", A(Z(n->frnd == 1))); }
jint CC(gatt_1proxy)(E, jint dev, jint net, jint addr, CB(ProxyStatus)) { NODE; return defer(e, cb, 0, "success", "(Z)V", A(Z(n->proxy == 1))); }
jint CC(gatt_1proxy_1set)(E, jint dev, jint net, jint addr, jint st, CB(ProxyStatus)) { NODE; n->proxy = st; save(e); return defer(e, cb, 0, "success", "(Z)V", A(Z(n->proxy == 1))); }
jint CC(identity)(E, jint dev, jint net, jint addr, jint sub, CB(IdentityStatus)) {
    NODE;
    if (!has(n->nets, n->nnet, sub)) return FAIL(cb, E_NOT_FOUND);
    return defer(e, cb, 0, "success", "(Z)V", A(Z(n->ident == 1)));
}
jint CC(identity_1set)(E, jint dev, jint net, jint addr, jint sub, jint st, CB(IdentityStatus)) {
    NODE;
    if (!has(n->nets, n->nnet, sub)) return FAIL(cb, E_NOT_FOUND);
    n->ident = st; save(e);
    return defer(e, cb, 0, "success", "(Z)V", A(Z(n->ident == 1)));
}
jint CC(relay)(E, jint dev, jint net, jint addr, CB(RelayStatus)) { NODE; return defer(e, cb, 0, "success", "(ZII)V", A(Z(n->relay == 1), I(n->rcount), I(n->rsteps))); }
jint CC(relay_1set)(E, jint dev, jint net, jint addr, jint st, jint count, jint steps, CB(RelayStatus)) {
    NODE;
    n->relay = st; n->rcount = count; n->rsteps = steps; save(e);
    return defer(e, cb, 0, "success", "(ZII)V", A(Z(n->relay == 1), I(n->rcount), I(n->rsteps)));
}
jint CC(nettx)(E, jint dev, jint net, jint addr, CB(Retransmission)) { NODE; return defer(e, cb, 0, "success", "(II)V", A(I(n->txcount), I(n->txsteps))); }
jint CC(nettx_1set)(E, jint dev, jint net, jint addr, jint interval, jint count, CB(Retransmission)) {
    NODE;
    n->txcount = count; n->txsteps = interval; save(e);
    return defer(e, cb, 0, "success", "(II)V", A(I(n->txcount), I(n->txsteps)));
}

#define HBP(n) defer(e, cb, 0, "success", "(IIIIII)V", A(I(n->hp_dst), I(n->hp_count), I(n->hp_period), I(n->hp_ttl), I(n->hp_feat), I(n->hp_net)))
#define HBS(n) defer(e, cb, 0, "success", "(IIIIII)V", A(I(n->hs_src), I(n->hs_dst), I(n->hs_period), I(0), I(0), I(0)))
jint CC(heartbeat_1publication)(E, jint dev, jint net, jint addr, CB(HeartbeatPublication)) { NODE; return HBP(n); }
jint CC(heartbeat_1publication_1set)(E, jint dev, jint net, jint addr, jint dst, jint count, jint period, jint ttl, jint feat, jint pnet, CB(HeartbeatPublication)) {
    NODE;
    if (key(0, pnet) < 0) return FAIL(cb, E_NOT_FOUND);
    n->hp_dst = dst; n->hp_count = count; n->hp_period = period; n->hp_ttl = ttl; n->hp_feat = feat; n->hp_net = pnet;
    save(e);
    return HBP(n);
}
jint CC(heartbeat_1subscription)(E, jint dev, jint net, jint addr, CB(HeartbeatSubscription)) { NODE; return HBS(n); }
/* Java passes source, destination, period log. */
jint CC(heartbeat_1subscription_1set_1log)(E, jint dev, jint net, jint addr, jint src, jint dst, jint period, CB(HeartbeatSubscription)) {
    NODE;
    n->hs_src = src; n->hs_dst = dst; n->hs_period = period; save(e);
    return HBS(n);
}

/* The stand-in makes no friendships, so the friend knows no such low power node: PollTimeout 0. */
void CC(friend_1polltimeout)(E, jint dev, jint net, jint addr, jint lpn, CB(FriendPolltimeout)) {
    if (target(e, dev, net, addr)) defer(e, cb, 0, "success", "(I)V", A(I(0)));
}

jint CC(reset)(E, jint dev, jint net, jint addr, CB(Reset)) { NODE; forget(n, 0); save(e); return OK(cb); }

/* A node's composition data: the local header, then SIG models (configuration and health server,
 * generic on/off and level server) on each element, the local vendor models on element 0. */
jint CC(dcd)(E, jint dev, jint net, jint addr, jint page, CB(DCD)) {
    static const u16 sig[] = {0x0000, 0x0002, 0x1000, 0x1002};
    u8 d[1024]; int k = 10, i, j, ns, nv; NODE;
    memcpy(d, hdr, 10);
    for (i = 0; i < n->elems && i < 32; i++) {
        ns = i ? 2 : 4; nv = i ? 0 : nven;
        d[k++] = 0; d[k++] = 0; d[k++] = ns; d[k++] = nv;
        for (j = 0; j < ns; j++) { d[k++] = sig[j + 4 - ns]; d[k++] = sig[j + 4 - ns] >> 8; }
        for (j = 0; j < nv; j++) { d[k++] = lven[j][0]; d[k++] = lven[j][0] >> 8; d[k++] = lven[j][1]; d[k++] = lven[j][1] >> 8; }
    }
    return defer(e, cb, 0, "success", "([B)V", A(L(barr(e, d, k))));
}

jint CC(model_1app_1bind)(E, jint dev, jint net, jint addr, jint elem, jint app, jint model, jint vendor, CB(Model)) {
    MODEL(elem, elem < n->addr);
    if (!has(n->apps, n->napp, app)) return FAIL(cb, E_NOT_FOUND);
    if (ladd(m->binds, &m->nb, app, 8)) return FAIL(cb, E_FULL);
    save(e);
    return OK(cb);
}

jint CC(model_1app_1unbind)(E, jint dev, jint net, jint addr, jint elem, jint app, jint model, jint vendor, CB(Model)) {
    MODEL(elem, elem < n->addr);
    ldel(m->binds, &m->nb, app); save(e);
    return OK(cb);
}

/* Java passes the element index here (an element address elsewhere). */
jint CC(model_1app_1get)(E, jint dev, jint net, jint addr, jint elem, jint model, jint vendor, CB(ModelBinded)) {
    MODEL(elem, elem < n->elems);
    return defer(e, cb, 0, "success", "([I)V", A(L(iarr(e, m->binds, m->nb))));
}

#define PUB "L" PK "PublishParameters;"
static jobject pubobj(JNIEnv *e, Mdl *m) {
    jobject o = make(e, PK "PublishParameters", "()V");
    jclass c = (*e)->GetObjectClass(e, o);
    const char *f[] = {"addr", "keyIndex", "friendcred", "ttl", "period", "retrans"};
    int v[] = {m->paddr, m->pkey, m->cred, m->ttl, m->period, m->retrans}, i;
    for (i = 0; i < 6; i++) (*e)->SetIntField(e, o, (*e)->GetFieldID(e, c, f[i], "I"), v[i]);
    if (m->paddr >= 0x8000 && m->paddr < 0xc000) (*e)->SetObjectField(e, o, (*e)->GetFieldID(e, c, "va", "[B"), barr(e, m->va, 16));
    return o;
}

jint CC(model_1publish)(E, jint dev, jint net, jint addr, jint model, jint vendor, jint elem, CB(Publish)) {
    MODEL(elem, elem < n->addr);
    return defer(e, cb, 0, "success", "(" PUB ")V", A(L(pubobj(e, m))));
}

jint CC(model_1publish_1set)(E, jint dev, jint net, jint addr, jint model, jint vendor, jint elem, jobject p, CB(Publish)) {
    jbyteArray va; MODEL(elem, elem < n->addr);
    if (!p) { throw_api(e, E_PARAM); return 0; }
    va = (*e)->GetObjectField(e, p, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, p), "va", "[B"));
    m->paddr = rd(e, va, m->va, 16) == 16 ? 0x8000 | vhash(m->va) : fld(e, p, "addr");
    m->pkey = fld(e, p, "keyIndex"); m->cred = fld(e, p, "friendcred"); m->ttl = fld(e, p, "ttl");
    m->period = fld(e, p, "period"); m->retrans = fld(e, p, "retrans");
    if (m->paddr && !has(n->apps, n->napp, m->pkey)) { m->paddr = 0; return FAIL(cb, E_NOT_FOUND); }
    save(e);
    return defer(e, cb, 0, "success", "(" PUB ")V", A(L(pubobj(e, m))));
}

/* op: 0 get, 1 add, 2 delete, 3 overwrite, 4 delete all; a label uuid stands for its virtual address.
 * A get and a delete all are answered with the model's list, the others with the one address they name. */
static int subs(JNIEnv *e, jint dev, jint net, jint addr, jint model, jint vendor, jint elem, int op, int group, jbyteArray label, jobject cb) {
    u8 u[16]; u16 one; int r = 0; MODEL(elem, elem < n->addr);
    if (rd(e, label, u, 16) == 16) group = 0x8000 | vhash(u);
    one = group;
    if (op == 3 || op == 4) m->ns = 0;
    if (op == 1 || op == 3) r = ladd(m->subs, &m->ns, group, 8);
    if (op == 2) ldel(m->subs, &m->ns, group);
    if (r) return FAIL(cb, r);
    if (op) save(e);
    return defer(e, cb, 0, "success", "([I)V", A(L(op && op < 4 ? iarr(e, &one, 1) : iarr(e, m->subs, m->ns))));
}

#define SUBARGS jint dev, jint net, jint addr, jint model, jint vendor, jint elem
jint CC(model_1subscription)(E, SUBARGS, CB(Subscription)) { return subs(e, dev, net, addr, model, vendor, elem, 0, 0, NULL, cb); }
jint CC(model_1subscription_1add)(E, SUBARGS, jint g, jbyteArray va, CB(Subscription)) { return subs(e, dev, net, addr, model, vendor, elem, 1, g, va, cb); }
jint CC(model_1subscription_1del)(E, SUBARGS, jint g, jbyteArray va, CB(Subscription)) { return subs(e, dev, net, addr, model, vendor, elem, 2, g, va, cb); }
jint CC(model_1subscription_1set)(E, SUBARGS, jint g, jbyteArray va, CB(Subscription)) { return subs(e, dev, net, addr, model, vendor, elem, 3, g, va, cb); }
jint CC(model_1subscription_1clear)(E, SUBARGS, CB(Subscription)) { return subs(e, dev, net, addr, model, vendor, elem, 4, 0, NULL, cb); }

/* ---- configuration server (the local node) ---- */
jint CS(ttl)(E) { return S.ttl; }
void CS(ttl_1set)(E, jint ttl) { if (ttl == 1 || ttl < 0 || ttl > 127) throw_api(e, E_PARAM); else { S.ttl = ttl; save(e); } }
void CS(heartbeat_1subscribe_1set_1log)(E, jint src, jint dst, jint period) { S.hs_src = src; S.hs_dst = dst; S.hs_period = period; save(e); }
jobject CS(heartbeat_1subscribe_1log)(E) { return make(e, PK "HeartbeatSubscribeResult", "(IIIIII)V", S.hs_src, S.hs_dst, S.hs_period, 0, 0, 0); }

/* ---- stack: keys, local models, IV index, virtual addresses, advertisement matching ---- */
void ST(key_1add_1net)(E, jint idx, jbyteArray k) { if (keyset(e, 0, idx, idx, k, NULL) < 0) throw_api(e, E_FULL); }
void ST(key_1add_1app)(E, jint net, jint idx, jbyteArray k) { if (keyset(e, 1, idx, net, k, NULL) < 0) throw_api(e, E_FULL); }
void ST(key_1add_1app_1full)(E, jint net, jint idx, jbyteArray k, jbyteArray old) { if (keyset(e, 1, idx, net, k, old) < 0) throw_api(e, E_FULL); }
void ST(key_1add_1net_1full)(E, jint idx, jbyteArray k, jbyteArray old, jint phase) {
    int i = keyset(e, 0, idx, idx, k, old);
    if (i < 0) throw_api(e, E_FULL); else { S.k[i].phase = phase; save(e); }
}

void ST(key_1del)(E, jint type, jint idx) {
    int i = key(type, idx);
    if (i < 0) throw_api(e, E_NOT_FOUND); else { S.k[i].used = 0; save(e); }
}

/* currency 1 current, 0 previous (only where a previous key is kept) */
jbyteArray ST(key)(E, jint type, jint idx, jint current) {
    int i = key(type, idx);
    if (i < 0 || (!current && !S.k[i].prev)) { throw_api(e, E_NOT_FOUND); return NULL; }
    return barr(e, kb[i] + (current ? 0 : 16), 16);
}

jlong ST(keys)(E, jint type) { int i, c = 0; for (i = 0; i < NK; i++) c += S.k[i].used && S.k[i].type == type; return c; }

/* Local models, all on element 0: the SIG models, then the vendor models (SIG ones carry vendor 0xFFFF). */
static jobject lmodel(JNIEnv *e, int i) {
    return i < nsig ? make(e, PK "Model", "(III)V", 0, 0xffff, lsig[i])
         : i < nsig + nven ? make(e, PK "Model", "(III)V", 0, lven[i - nsig][0], lven[i - nsig][1]) : NULL;
}

static int lfind(int elem, int vendor, int model) {
    int i;
    for (i = 0; elem == 0 && i < nsig + nven; i++)
        if (i < nsig ? vendor == 0xffff && lsig[i] == model : lven[i - nsig][0] == vendor && lven[i - nsig][1] == model) return i;
    return -1;
}

jobject ST(iterate_1models)(E, jobject m) {
    int i = m ? lfind(fld(e, m, "elementIndex"), fld(e, m, "vendorId"), fld(e, m, "modelId")) : -1;
    return m && i < 0 ? NULL : lmodel(e, i + 1);
}

jobject ST(bt_1sig_1model)(E, jint elem, jint model) {
    int i = lfind(elem, 0xffff, model);
    if (i < 0) throw_api(e, E_NOT_FOUND);
    return i < 0 ? NULL : lmodel(e, i);
}

jobject ST(vendor_1model)(E, jint elem, jint vendor, jint model) {
    int i = lfind(elem, vendor, model);
    if (i < 0) throw_api(e, E_NOT_FOUND);
    return i < 0 ? NULL : lmodel(e, i);
}

static int lcheck(JNIEnv *e, jobject m, int app) {
    if (!m || lfind(fld(e, m, "elementIndex"), fld(e, m, "vendorId"), fld(e, m, "modelId")) < 0) throw_api(e, E_PARAM);
    else if (app >= 0 && key(1, app) < 0) throw_api(e, E_NOT_FOUND);
    else return 1;
    return 0;
}

void ST(model_1binding_1add)(E, jobject m, jint app) { lcheck(e, m, app); }
void ST(model_1binding_1del)(E, jobject m, jint app) { lcheck(e, m, app); }
void ST(model_1subscription_1add)(E, jobject m, jint addr, jbyteArray va) { lcheck(e, m, -1); }
void ST(model_1subscription_1del)(E, jobject m, jint addr, jbyteArray va) { lcheck(e, m, -1); }

jint ST(element_1addr)(E, jint idx) { return S.own + idx; }
jint ST(seq)(E, jint iv) { return S.seq; }
void ST(seq_1set)(E, jint iv, jint seq) { S.seq = seq; save(e); }
jint ST(iv_1index)(E) { return S.iv; }
void ST(iv_1index_1set)(E, jint iv) { S.iv = iv; save(e); }
jint ST(ivindex_1recovery)(E) { return S.ivrec; }
void ST(ivindex_1recovery_1set)(E, jint v) { S.ivrec = v; save(e); }
jint ST(ivindex_1update_1state)(E) { return S.ivstate; }
void ST(ivindex_1update_1state_1set)(E, jint v) { S.ivstate = v; save(e); }
jint ST(ivindex_1update_1test_1mode)(E) { return S.ivtest; }
void ST(ivindex_1update_1test_1mode_1set)(E, jint v) { S.ivtest = v; save(e); }

/* IV update: the index goes up by one in progress (1), then back to normal operation (0). */
static void iv_step(JNIEnv *e, int phase, int unused) {
    if (phase == 1) S.iv++;
    S.ivstate = phase;
    save(e);
    up(e, 'V', PK "StackIvCallbackNative", "mesh_platform_iv_update_event", "(II)V", S.iv, phase);
    if (phase == 1) step(e, iv_step, -1, 0, 0);
}

void ST(ivindex_1update_1request)(E) { if (S.ivstate || pfind(0, -1)) throw_api(e, E_STATE); else step(e, iv_step, -1, 1, 0); }

static int vfind(const u8 *u) { int i; for (i = 0; i < NVA; i++) if (S.varef[i] && !memcmp(S.va[i], u, 16)) return i; return -1; }

jint ST(virtual_1addr_1add)(E, jbyteArray label) {
    u8 u[16] = {0}; int i;
    if (rd(e, label, u, 16) != 16) { throw_api(e, E_PARAM); return 0; }
    if ((i = vfind(u)) < 0) for (i = 0; i < NVA && S.varef[i]; i++);
    if (i >= NVA) { throw_api(e, E_FULL); return 0; }
    memcpy(S.va[i], u, 16); S.varef[i]++; save(e);
    return i;
}

jint ST(virtual_1addr_1find)(E, jbyteArray label) {
    u8 u[16] = {0}; int i = rd(e, label, u, 16) == 16 ? vfind(u) : -1;
    if (i < 0) throw_api(e, E_NOT_FOUND);
    return i;
}

static int vslot(JNIEnv *e, int i) { if (i < 0 || i >= NVA || !S.varef[i]) { throw_api(e, E_NOT_FOUND); return 0; } return 1; }
void ST(virtual_1addr_1ref)(E, jint i) { if (vslot(e, i)) { S.varef[i]++; save(e); } }
void ST(virtual_1addr_1unref)(E, jint i) { if (vslot(e, i)) { S.varef[i]--; save(e); } }
jbyteArray ST(virtual_1addr)(E, jint i) { return vslot(e, i) ? barr(e, S.va[i], 16) : NULL; }

jint J(StackNative, mesh_1crypto_1virtual_1addr_1hash)(E, jbyteArray label) {
    u8 u[16] = {0};
    if (rd(e, label, u, 16) != 16) { throw_api(e, E_PARAM); return 0; }
    return vhash(u);
}

/* Finds service data 1828 in a scan record; returns its type byte (0 network, 1 node identity)
 * and the big-endian value after it, or -1. */
static int proxy_adv(JNIEnv *e, jbyteArray adv, int *value) {
    u8 d[64] = {0}; int n = rd(e, adv, d, sizeof d), i;
    if (n > (int) sizeof d) n = sizeof d;
    for (i = 0; i + 1 < n && d[i]; i += d[i] + 1)
        if (d[i + 1] == 0x16 && d[i] >= 6 && i + 6 < n && d[i + 2] == 0x28 && d[i + 3] == 0x18) {
            *value = d[i + 5] << 8 | d[i + 6];
            return d[i + 4];
        }
    return -1;
}

jboolean ST(proxy_1service_1network_1match_1for_1address)(E, jint addr, jbyteArray adv) {
    int v; return proxy_adv(e, adv, &v) == 1 && v == addr;
}

jboolean ST(proxy_1service_1network_1match_1key)(E, jbyteArray netkey, jbyteArray adv) {
    u8 k[16] = {0}; int v, i = proxy_adv(e, adv, &v) == 0 ? key(0, v) : -1;
    rd(e, netkey, k, 16);
    return i >= 0 && (!memcmp(kb[i], k, 16) || (S.k[i].prev && !memcmp(kb[i] + 16, k, 16)));
}

jobject ST(proxy_1service_1network_1match)(E, jint idx, jbyteArray adv) {
    int v, t = proxy_adv(e, adv, &v); Node *n = t == 1 ? node_at(v) : NULL;
    if (t == 0 && key(0, v) >= 0) return make(e, PK "MatchResult", "(II)V", v, 1);
    return make(e, PK "MatchResult", "(II)V", n ? n->net : 0, n ? 2 : 0);
}

/* ---- generic models: a get returns what a set stored ---- */
#define GSTATUS "(L" PK "Model;IIL" PK "GenericState;L" PK "GenericState;III)V"
static int req_kind(int r) {
    static const u8 sig[] = {0, 1, 2, 2, 2, 2, 3, 5, 6, 7, 9, 10, 11, 12, 13}, light[] = {128, 129, 131, 132, 137, 134, 135, 136};
    return r >= 0 && r < 15 ? sig[r] : r >= 128 && r < 136 ? light[r - 128] : r;
}

static void gstatus(JNIEnv *e, jobject model, int elem, int kind, int app) {
    u8 z[8] = {0}; Gst *g = gst(elem, kind, 0);
    jbyteArray d = g ? barr(e, g->data, g->len) : barr(e, z, deflen(kind));
    jobject st = make(e, PK "GenericState", "(I[B)V", kind, d);
    defer(e, NULL, PK "GenericCallbackNative", "mesh_generic_client_impl_status", GSTATUS, A(L(model), I(S.own), I(elem), L(st), L(NULL), I(0), I(0), I(app)));
    (*e)->DeleteLocalRef(e, st);
    (*e)->DeleteLocalRef(e, d);
}

/* Elements the message reaches; throws for an unknown key or unicast address. */
static int reach(JNIEnv *e, int app, int addr, jbyteArray va, u16 *t) {
    u8 u[16]; int n;
    if (rd(e, va, u, 16) == 16) addr = 0x8000 | vhash(u);
    n = targets(addr, t);
    if (key(1, app) < 0 || (addr < 0x8000 && !n)) { throw_api(e, E_NOT_FOUND); return 0; }
    return n;
}

void GN(init_1all)(E) {}

void GN(client_1get)(E, jobject model, jint kind, jint app, jint addr, jbyteArray va, jint flags) {
    u16 t[32]; int i, n = reach(e, app, addr, va, t);
    for (i = 0; i < n; i++) gstatus(e, model, t[i], kind, app);
}

void GN(client_1get_1params)(E, jobject model, jint kind, jbyteArray params, jint app, jint addr, jbyteArray va, jint flags) {
    u16 t[32]; int i, n = reach(e, app, addr, va, t);
    for (i = 0; i < n; i++) gstatus(e, model, t[i], kind, app);
}

void GN(client_1set)(E, jobject model, jint app, jint addr, jbyteArray va, jint req, jbyteArray data, jint trans, jint delay, jboolean reply, jint tid, jint flags) {
    u16 t[32]; u8 d[16] = {0}; int i, len = rd(e, data, d, 16), n = reach(e, app, addr, va, t), kind = req_kind(req);
    for (i = 0; i < n; i++) {
        Gst *g = gst(t[i], kind, 1);
        if (g && req == 3) {                        /* level delta: add a 32-bit delta to the level */
            long v = (short) (g->data[0] | g->data[1] << 8) + (int) (d[0] | d[1] << 8 | d[2] << 16 | (unsigned) d[3] << 24);
            v = v < -32768 ? -32768 : v > 32767 ? 32767 : v;
            g->data[0] = v; g->data[1] = v >> 8; g->len = 2;
        } else if (g && (kind == 132 || kind == 136) && len == 4) {  /* lightness and CTL temperature ranges: status code (0 success), min, max */
            g->data[0] = 0; memcpy(g->data + 1, d, 4); g->len = 5;
        } else if (g && req != 4 && req != 5 && len > 0) {   /* move and halt leave the level */
            g->len = len < 16 ? len : 16;
            memcpy(g->data, d, g->len);
        }
        if (reply) gstatus(e, model, t[i], kind, app);
    }
    if (n) save(e);
}

/* ---- scenes: each server keeps its stored scenes and the current one ---- */
#define SCENE PK "SceneCallbackNative", "mesh_scene_model_message_handler_fn_cb", "(L" PK "Model;IIII[B)V"
/* op: 0 get, 1 register get, 2 store, 3 delete, 4 recall; replies for gets and acknowledged (flags 2) others */
static void scene(JNIEnv *e, jobject model, int addr, int app, int op, int flags, int num) {
    u16 t[32]; u8 d[40]; int i, j, k, st, n;
    if (op >= 2 && (num < 1 || num > 0xffff)) { throw_api(e, E_PARAM); return; }
    n = reach(e, app, addr, NULL, t);
    for (i = 0; i < n; i++) {
        Srv *s = srv(t[i]);
        if (!s) continue;
        st = 0;
        if (op == 2) { if ((st = ladd(s->sc, &s->nsc, num, 16) ? 1 : 0) == 0) s->cur = num; }
        if (op == 3) { if ((st = ldel(s->sc, &s->nsc, num) ? 2 : 0) == 0 && s->cur == num) s->cur = 0; }
        if (op == 4) { if ((st = has(s->sc, s->nsc, num) ? 0 : 2) == 0) s->cur = num; }
        if (op >= 2 && !(flags & 2)) continue;
        d[0] = st; d[1] = s->cur; d[2] = s->cur >> 8; k = 3;
        for (j = 0; (op == 1 || op == 2 || op == 3) && j < s->nsc; j++) { d[k++] = s->sc[j]; d[k++] = s->sc[j] >> 8; }
        jbyteArray a = barr(e, d, k);
        defer(e, NULL, SCENE, A(L(model), I(t[i]), I(S.own), I(app), I(op == 0 || op == 4 ? 1 : 2), L(a)));
        (*e)->DeleteLocalRef(e, a);
    }
    if (op >= 2) save(e);
}

void SC(init)(E, jobject model) { lcheck(e, model, -1); }
void SC(get)(E, jobject model, jint addr, jint app) { scene(e, model, addr, app, 0, 0, 0); }
void SC(register_1get)(E, jobject model, jint addr, jint app) { scene(e, model, addr, app, 1, 0, 0); }
void SC(store)(E, jobject model, jint addr, jint app, jint flags, jint num) { scene(e, model, addr, app, 2, flags, num); }
void SC(delete)(E, jobject model, jint addr, jint app, jint flags, jint num) { scene(e, model, addr, app, 3, flags, num); }
void SC(recall)(E, jobject model, jint addr, jint app, jint flags, jint num, jint tid, jint trans, jint delay) { scene(e, model, addr, app, 4, flags, num); }

/* ---- scheduler: each server keeps 16 action entries as action status bytes ---- */
#define SCHED PK "SchedulerCallbackNative", "mesh_scheduler_model_message_handler_fn_cb", "(IIIIII[B)V"
static void sched_reply(JNIEnv *e, int elem, Srv *s, int app, int index) {
    u8 d[2] = {s->sused, s->sused >> 8};
    jbyteArray a = index < 0 ? barr(e, d, 2) : barr(e, s->sched[index], 20);
    defer(e, NULL, SCHED, A(I(elem), I(s->addr), I(S.own), I(app), I(0), I(index < 0 ? 1 : 2), L(a)));
    (*e)->DeleteLocalRef(e, a);
}

void SH(init)(E, jint elem) { if (elem < 0 || elem >= 1) throw_api(e, E_PARAM); }

void SH(get)(E, jint elem, jint addr, jint app) {
    u16 t[32]; int i, n = reach(e, app, addr, NULL, t);
    for (i = 0; i < n; i++) { Srv *s = srv(t[i]); if (s) sched_reply(e, elem, s, app, -1); }
}

void SH(get_1action)(E, jint elem, jint addr, jint app, jint index) {
    u16 t[32]; int i, n;
    if (index < 0 || index > 15) { throw_api(e, E_PARAM); return; }
    n = reach(e, app, addr, NULL, t);
    for (i = 0; i < n; i++) { Srv *s = srv(t[i]); if (s) { s->sched[index][2] = index; sched_reply(e, elem, s, app, index); } }
}

void SH(set_1action)(E, jint elem, jint addr, jint app, jint flags, jint index, jint year, jint month, jint day,
                     jint hour, jint minute, jint second, jint dow, jint action, jint trans, jint scene) {
    u16 t[32]; int i, n;
    if (index < 0 || index > 15) { throw_api(e, E_PARAM); return; }
    n = reach(e, app, addr, NULL, t);
    for (i = 0; i < n; i++) {
        Srv *s = srv(t[i]); u8 *d;
        if (!s) continue;
        d = s->sched[index];
        memset(d, 0, 20);
        d[2] = index; d[3] = year; d[4] = month; d[5] = month >> 8; d[6] = day; d[7] = hour; d[8] = minute;
        d[9] = second; d[10] = dow; d[11] = action; d[14] = scene; d[15] = scene >> 8;
        d[16] = trans; d[17] = trans >> 8; d[18] = trans >> 16; d[19] = trans >> 24;
        s->sused |= 1 << index;
        if (flags & 2) sched_reply(e, elem, s, app, index);
    }
    if (n) save(e);
}

/* ---- light control: each server keeps its LC mode, occupancy mode, light on/off and properties ---- */
#define LCCB PK "LightControlCallbackNative", "mesh_lc_model_message_handler_fn_cb", "(L" PK "Model;IIII[B)V"
static Prop *prop(Prop *l, u8 *n, int id, int set, int create) {
    int i;
    for (i = 0; i < *n; i++) if (l[i].id == id && l[i].set == set) return &l[i];
    if (!create || *n >= 8) return NULL;
    memset(&l[*n], 0, sizeof *l);
    l[*n].id = id; l[*n].set = set;
    return &l[(*n)++];
}

/* ev: the status event code (1 mode, 2 occupancy mode, 3 light on/off, 4 property); a set (flags
 * >= 0) first stores v, or for a property its value; replies for gets and acknowledged (flags 2)
 * sets. Statuses: one byte, or for a property its 16-bit id and then the value. */
static void lc(JNIEnv *e, jobject model, int addr, int app, int ev, int flags, int v, int id, jbyteArray val) {
    u16 t[32]; u8 d[10], b[8]; int i, k, n, len = rd(e, val, b, 8);
    if (len > 8 || (flags >= 0 && ev < 4 && (v < 0 || v > 1)) || (ev == 4 && (id < 1 || id > 0xffff))) { throw_api(e, E_PARAM); return; }
    n = reach(e, app, addr, NULL, t);
    for (i = 0; i < n; i++) {
        Srv *s = srv(t[i]); Prop *p;
        if (!s) continue;
        if (ev < 4) {
            if (flags >= 0) s->lc[ev - 1] = v;
            d[0] = s->lc[ev - 1]; k = 1;
        } else {
            if (!(p = prop(s->lp, &s->nlp, id, 0, flags >= 0)) && flags >= 0) { throw_api(e, E_FULL); break; }
            if (flags >= 0) { p->len = len < 0 ? 0 : len; memcpy(p->v, b, p->len); }
            d[0] = id; d[1] = id >> 8; k = 2;
            if (p) { memcpy(d + 2, p->v, p->len); k += p->len; }
        }
        if (flags >= 0 && !(flags & 2)) continue;
        jbyteArray a = barr(e, d, k);
        defer(e, NULL, LCCB, A(L(model), I(t[i]), I(S.own), I(app), I(ev), L(a)));
        (*e)->DeleteLocalRef(e, a);
    }
    if (flags >= 0 && n) save(e);
}

void LC(get_1mode)(E, jobject model, jint addr, jint app) { lc(e, model, addr, app, 1, -1, 0, 0, NULL); }
void LC(set_1mode)(E, jobject model, jint addr, jint app, jint flags, jint mode) { lc(e, model, addr, app, 1, flags, mode, 0, NULL); }
void LC(get_1om)(E, jobject model, jint addr, jint app) { lc(e, model, addr, app, 2, -1, 0, 0, NULL); }
void LC(set_1om)(E, jobject model, jint addr, jint app, jint flags, jint mode) { lc(e, model, addr, app, 2, flags, mode, 0, NULL); }
void LC(get_1light_1onoff)(E, jobject model, jint addr, jint app) { lc(e, model, addr, app, 3, -1, 0, 0, NULL); }
/* The light takes the new state at once: no transition, so the status carries only the present state. */
void LC(set_1light_1onoff)(E, jobject model, jint addr, jint app, jint flags, jint onoff, jint tid, jint trans, jint delay) { lc(e, model, addr, app, 3, flags, onoff, 0, NULL); }
void LC(get_1property)(E, jobject model, jint addr, jint app, jint id) { lc(e, model, addr, app, 4, -1, 0, id, NULL); }
void LC(set_1property)(E, jobject model, jint addr, jint app, jint flags, jint id, jbyteArray val) { lc(e, model, addr, app, 4, flags, 0, id, val); }

/* ---- time: each server keeps its time; no zone or TAI-UTC delta change and no time role is set ---- */
#define TIMECB PK "TimeCallbackNative", "mesh_time_model_message_handler_fn_cb", "(IIIII[B)V"
static int le(u8 *d, long long v, int n) { int i; for (i = 0; i < n; i++) d[i] = v >> 8 * i; return n; }

/* ev: the status event code (1 time, 2 zone, 3 TAI-UTC delta, 4 role); v: what a time set carries,
 * NULL for a get. Every time message is answered; the status layouts (little endian):
 * time  TAI seconds [8] subsecond uncertainty authority TAI-UTC delta [4] zone offset [2]
 * zone  current [2] new [2] TAI of change [8];  delta  current [4] new [4] TAI of change [8];  role [1] */
static void tm(JNIEnv *e, jobject model, int addr, int app, int ev, const long long *v) {
    u16 t[32]; u8 d[17]; int i, k = 0, n;
    if (v && (v[0] < 0 || v[0] >= 1LL << 40)) { throw_api(e, E_PARAM); return; }
    n = reach(e, app, addr, NULL, t);
    for (i = 0; i < n; i++) {
        Srv *s = srv(t[i]);
        if (!s) continue;
        if (v) { s->tai = v[0]; s->tsub = v[1]; s->tunc = v[2]; s->tauth = v[3]; s->delta = v[4]; s->zone = v[5]; }
        if (ev == 1) { k = le(d, s->tai, 8); d[k++] = s->tsub; d[k++] = s->tunc; d[k++] = s->tauth; k += le(d + k, s->delta, 4); k += le(d + k, s->zone, 2); }
        if (ev == 2) { k = le(d, s->zone, 2); k += le(d + k, s->znew, 2); k += le(d + k, s->zchg, 8); }
        if (ev == 3) { k = le(d, s->delta, 4); k += le(d + k, s->dnew, 4); k += le(d + k, s->dchg, 8); }
        if (ev == 4) { d[0] = s->role; k = 1; }
        jbyteArray a = barr(e, d, k);
        defer(e, NULL, TIMECB, A(I(fld(e, model, "elementIndex")), I(t[i]), I(S.own), I(app), I(ev), L(a)));
        (*e)->DeleteLocalRef(e, a);
    }
    if (v && n) save(e);
}

void TM(get_1time)(E, jobject model, jint addr, jint app) { tm(e, model, addr, app, 1, NULL); }
void TM(set_1time)(E, jobject model, jint addr, jint app, jlong tai, jint sub, jint unc, jboolean auth, jint delta, jint zone) {
    long long v[] = {tai, sub, unc, auth, delta, zone}; tm(e, model, addr, app, 1, v);
}
void TM(get_1time_1zone)(E, jobject model, jint addr, jint app) { tm(e, model, addr, app, 2, NULL); }
void TM(get_1tai_1utc_1delta)(E, jobject model, jint addr, jint app) { tm(e, model, addr, app, 3, NULL); }
void TM(get_1time_1role)(E, jobject model, jint addr, jint app) { tm(e, model, addr, app, 4, NULL); }

/* ---- sensors: each server keeps its sensor settings ---- */
#define SENSORCB PK "SensorCallbackNative", "mesh_sensor_model_message_handler_fn_cb", "(L" PK "Model;IIIIII[B)V"
/* ev: the status event code (1 descriptor, 6 settings, 7 setting); the reply carries the property
 * asked for (0: every sensor) and:
 * descriptor  8 bytes per sensor: property [2], tolerances [3], sampling, period, interval, all 0
 *             but the property; the one asked for, else each property that has settings
 * settings  the setting property ids [2 each];  setting  setting property [2], access 3, value */
static void sensor(JNIEnv *e, jobject model, int addr, int app, int ev, int flags, int id, int set, jbyteArray val) {
    u16 t[32]; u8 d[64], b[8]; int i, j, m, k, n, len = rd(e, val, b, 8);
    if (len > 8 || (ev > 2 && (id < 1 || id > 0xffff)) || (ev == 7 && (set < 1 || set > 0xffff))) { throw_api(e, E_PARAM); return; }
    n = reach(e, app, addr, NULL, t);
    for (i = 0; i < n; i++) {
        Srv *s = srv(t[i]); Prop *p;
        if (!s) continue;
        k = 0;
        for (j = 0; ev == 1 && j < (id ? 1 : s->nss); j++) {
            for (m = 0; !id && m < j && s->ss[m].id != s->ss[j].id; m++);
            if (id || m == j) { memset(d + k, 0, 8); le(d + k, id ? id : s->ss[j].id, 2); k += 8; }
        }
        for (j = 0; ev == 6 && j < s->nss; j++) if (s->ss[j].id == id) k += le(d + k, s->ss[j].set, 2);
        if (ev == 7) {
            if (!(p = prop(s->ss, &s->nss, id, set, 1))) { throw_api(e, E_FULL); break; }
            p->len = len < 0 ? 0 : len; memcpy(p->v, b, p->len);
            k = le(d, set, 2); d[k++] = 3; memcpy(d + k, p->v, p->len); k += p->len;
            if (!(flags & 2)) continue;
        }
        jbyteArray a = barr(e, d, k);
        defer(e, NULL, SENSORCB, A(L(model), I(t[i]), I(S.own), I(app), I(0), I(ev), I(id), L(a)));
        (*e)->DeleteLocalRef(e, a);
    }
    if (ev == 7 && n) save(e);
}

void SN(descriptor_1get)(E, jobject model, jint addr, jint app, jint id) { sensor(e, model, addr, app, 1, 0, id, 0, NULL); }
void SN(settings_1get)(E, jobject model, jint addr, jint app, jint id) { sensor(e, model, addr, app, 6, 0, id, 0, NULL); }
void SN(setting_1set)(E, jobject model, jint addr, jint app, jint flags, jint id, jint set, jbyteArray val) { sensor(e, model, addr, app, 7, flags, id, set, val); }

/* ---- vendor models ---- */
static u16 vreg[16][2];
static int nvreg;
static int vidx(JNIEnv *e, jobject m) {
    int i, c = fld(e, m, "vendorId"), id = fld(e, m, "modelId");
    for (i = 0; i < nvreg; i++) if (vreg[i][0] == c && vreg[i][1] == id) return i;
    return -1;
}

void VN(register)(E, jobject m, jbyteArray opcodes) {
    if (!lcheck(e, m, -1) || vidx(e, m) >= 0) return;
    if (nvreg >= 16) { throw_api(e, E_FULL); return; }
    vreg[nvreg][0] = fld(e, m, "vendorId"); vreg[nvreg++][1] = fld(e, m, "modelId");
}

void VN(unregister)(E, jobject m) {
    int i = m ? vidx(e, m) : -1;
    if (i < 0) throw_api(e, E_NOT_FOUND);
    else { vreg[i][0] = vreg[--nvreg][0]; vreg[i][1] = vreg[nvreg][1]; }
}

jint VN(registered)(E, jobject m) { return lcheck(e, m, -1) && vidx(e, m) >= 0; }

jobject VN(publish_1setting)(E, jobject m) {
    Mdl z, *p;
    if (!lcheck(e, m, -1)) return NULL;
    p = mdl(S.own + fld(e, m, "elementIndex"), fld(e, m, "vendorId"), fld(e, m, "modelId"), 0);
    memset(&z, 0, sizeof z);
    return pubobj(e, p ? p : &z);
}

/* Each node's element 0 holds the local vendor models (see dcd): asked for a reply (flags 2), it answers
 * the registered model with a vendor message of that model back to the sender, its status: the message it got. */
void VN(send)(E, jobject m, jint app, jint addr, jbyteArray va, jbyteArray msg, jint flags, jobject cb) {
    u16 t[32]; int i, n;
    if (!lcheck(e, m, app) || (n = reach(e, app, addr, va, t)) < 0) return;
    OK(cb);
    for (i = 0; i < n && flags & 2 && vidx(e, m) >= 0; i++)
        if (node_at(t[i])->addr == t[i])
            defer(e, NULL, PK "VendorCallbackNative", "mesh_vendor_model_message_handler_fn_cb", "(L" PK "Model;III[B[BI)V",
                  A(L(m), I(t[i]), I(S.own), I(app), L(msg), L(NULL), I(0)));
}

/* ---- key refresh: new keys at once, then phase 1 (with each node), phase 2, completion (old keys revoked) ---- */
#define KRCB PK "KeyRefreshCallbackNative"
static void kr_step(JNIEnv *e, int net, int phase) {
    int i = key(0, net), j;
    if (i < 0) return;
    S.k[i].phase = phase < 3 ? phase : 0;
    for (j = 0; phase == 3 && j < NK; j++)        /* phase 3 revokes the old keys of the subnet */
        if (j == i || (S.k[j].used && S.k[j].type == 1 && S.k[j].net == net)) S.k[j].prev = 0;
    save(e);
    if (phase == 3) { up(e, 'V', KRCB, "keyRefreshCompleted", "(II)V", net, 0); return; }
    up(e, 'V', KRCB, "keyRefreshUpdate", "(II)V", net, phase);
    for (j = 0; phase == 1 && j < NN; j++)
        if (S.n[j].used && !S.n[j].bl && has(S.n[j].nets, S.n[j].nnet, net)) {
            jbyteArray u = barr(e, S.n[j].uuid, 16);
            up(e, 'V', KRCB, "keyRefreshNodeUpdate", "(I[BI)V", net, u, phase);
            (*e)->DeleteLocalRef(e, u);
        }
    step(e, kr_step, 0x10000 | net, net, phase + 1);
}

static void renew(JNIEnv *e, int i) {
    memcpy(kb[i] + 16, kb[i], 16);
    rnd(kb[i], 16);
    S.k[i].prev = 1;
    savekey(e, i);
}

jint KR(start)(E, jint net, jintArray apps, jint timeout) {
    int i = key(0, net), j, n = apps ? (*e)->GetArrayLength(e, apps) : 0;
    jint a[64];
    if (i < 0) return E_NOT_FOUND;
    if (S.k[i].phase || pfind(0, 0x10000 | net)) return E_STATE;
    renew(e, i);
    if (n > 64) n = 64;
    if (n) (*e)->GetIntArrayRegion(e, apps, 0, n, a);
    for (j = 0; j < n; j++) if (key(1, a[j]) >= 0) renew(e, key(1, a[j]));
    S.k[i].phase = 1;
    save(e);
    return step(e, kr_step, 0x10000 | net, net, 1) ? 0 : E_FULL;
}

jint KR(suspend)(E, jint net) {
    Pend *p = pfind(0, 0x10000 | net);
    if (!p) return E_STATE;
    cancel(e, p);
    return 0;
}

jint KR(resume)(E, jint net) {
    int i = key(0, net);
    if (i < 0) return E_NOT_FOUND;
    if (!S.k[i].phase || pfind(0, 0x10000 | net)) return E_STATE;
    return step(e, kr_step, 0x10000 | net, net, S.k[i].phase) ? 0 : E_FULL;
}

jint KR(blacklist_1set)(E, jbyteArray uuid, jint net, jboolean on) {
    u8 u[16] = {0}; Node *n = rd(e, uuid, u, 16) == 16 ? node_uuid(u) : NULL;
    if (!n) return E_NOT_FOUND;
    n->bl = on;
    save(e);
    return 0;
}
